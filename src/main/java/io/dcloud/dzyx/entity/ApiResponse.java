/*
 * Serializable reply wrapper holding a status code, a typed payload and paging numbers.
 */
package io.dcloud.dzyx.entity;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public int code;
    public T data;
    public int pageNo;
	public int pageCount;
}
