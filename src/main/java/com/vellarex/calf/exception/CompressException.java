package com.vellarex.calf.exception;

/** 压缩异常 */
public final class CompressException extends Exception {
}
