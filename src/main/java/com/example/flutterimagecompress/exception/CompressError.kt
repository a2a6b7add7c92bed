/*
 * An exception type that adds no message, cause or fields of its own to Exception.
 */
package com.example.flutterimagecompress.exception

class CompressError : Exception() {

}
