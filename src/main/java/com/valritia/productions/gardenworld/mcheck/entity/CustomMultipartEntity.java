/*
 * Extends MultipartEntity so that writing the request body reports progress. writeTo wraps the
 * target stream in a CountingOutputStream, which passes each write through and then calls the
 * listener with the running byte total.
 */
package com.valritia.productions.gardenworld.mcheck.entity;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 可报告上传进度的表单实体
 */
public class CustomMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter starts at 0 on every writeTo call, so if the body is written a second time
        // the reported totals start again from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    /**
     * 上传进度回调
     */
    public static interface ProgressListener {
        /**
         * @param num 已写出的字节数
         */
        void transferred(long num);
    }

    /**
     * Counts the bytes written through it and reports the running total.
     */
    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Writes the whole block to the wrapped stream in one call, then adds len to the total.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes the block in one call; FilterOutputStream's default would go byte by byte.
            out.write(b, off, len);
            // Example: writes of 4096 and then 1000 bytes report 4096, then 5096.
            this.transferred += len;
            // The listener runs on the writing thread, once per write call, after the bytes have
            // gone to the wrapped stream.
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
