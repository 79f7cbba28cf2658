package com.obvizo.v2.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that reports, while it is written out, how many bytes have gone so far: the
 * upload screens turn that into a percentage of getContentLength().
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	/** Told the running total of bytes written, after each write. */
	public interface ProgressSubmitListener {
		void transferred(long num);
	}

	private final ProgressSubmitListener mListener;

	public CustomMultiPartEntity(HttpMultipartMode mode, ProgressSubmitListener listener) {
		super(mode);
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// The stream is wrapped anew on every call, so each write of the body, a repeated one
		// included, counts again from 0.
		super.writeTo(new CountingOutputStream(outstream, mListener));
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressSubmitListener mListener;
		private long mTransferred = 0;

		CountingOutputStream(OutputStream out, ProgressSubmitListener listener) {
			super(out);
			mListener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overridden because FilterOutputStream would otherwise send the array through
			// write(int) one byte at a time.
			out.write(b, off, len);
			mTransferred += len;
			// Called on the thread writing the body, once per write; a null listener only turns
			// reporting off.
			if (mListener != null)
				mListener.transferred(mTransferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			mTransferred++;
			if (mListener != null)
				mListener.transferred(mTransferred);
		}
	}
}
