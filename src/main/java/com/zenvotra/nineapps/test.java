/*
 * Declares an empty public class with no members.
 */
package com.zenvotra.nineapps;

public class test {
}
