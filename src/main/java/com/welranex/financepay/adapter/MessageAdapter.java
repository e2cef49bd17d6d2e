/*
 * Declares an adapter class with no members or behaviour.
 */
package com.welranex.financepay.adapter;

public class MessageAdapter {
}
