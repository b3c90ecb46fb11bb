/*
 * Marker default meaning a denied call throws nothing.
 */
package com.cyvonix.guava;

class IgnoreException extends RuntimeException {
}
