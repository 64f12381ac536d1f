// Stand-in for DataFixerUpper's DynamicOps: names the form (here T) that a codec writes to and reads from.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
