/*
 * Empty class with no fields or methods, so it carries no behavior.
 */
package com.mb.indigo2.net;

public class IndigoSocketClient {
}
