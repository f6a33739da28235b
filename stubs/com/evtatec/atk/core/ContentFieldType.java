// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public enum ContentFieldType
{
  MATH,
  SHAPE
}
