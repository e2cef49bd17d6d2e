/*
 * An empty class with no members or behavior.
 */
package com.melvilia;

public class BleService {
}
