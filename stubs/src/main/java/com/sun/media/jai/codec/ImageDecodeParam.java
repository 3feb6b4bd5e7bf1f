/*
 * Stand-in for Java Advanced Imaging's codec API, which no registry serves as a jar: the members
 * that privonor's BinaryServiceImpl calls.
 */
package com.sun.media.jai.codec;

import java.io.Serializable;

public interface ImageDecodeParam extends Cloneable, Serializable {
}
