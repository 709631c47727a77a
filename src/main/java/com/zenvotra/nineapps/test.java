package com.zenvotra.nineapps;

/**
 * Empty class with no fields, methods or explicit constructor declared.
 */
public class test {
}
