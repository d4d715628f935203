/*
 * Declares an empty class with no members or behaviour.
 */
package gg.ralvolin.wallet.sdk

class Demo
