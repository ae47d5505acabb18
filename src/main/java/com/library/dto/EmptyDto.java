package com.library.dto;

import java.io.Serializable;

/**
 * The data of a response that carries none.
 */
public class EmptyDto implements Serializable {
}
