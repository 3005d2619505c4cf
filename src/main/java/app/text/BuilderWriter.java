/*
 * A Writer that sends all output into one StringBuilder, which callers can read through getBuilder
 * or toString while writing goes on. Close and flush do nothing, so the writer stays usable after
 * closing.
 */
package app.text;

import java.io.Serializable;
import java.io.Writer;

public class BuilderWriter extends Writer implements Serializable {
	private static final long serialVersionUID = -146927496096066153L;

	private final StringBuilder builder;

	public BuilderWriter() {
		super();
		builder = new StringBuilder();
	}

	public BuilderWriter(int initialCapacity) {
		super();
		builder = new StringBuilder(initialCapacity);
	}

	public BuilderWriter(StringBuilder builder) {
		super();
		// A builder passed in is used directly, so writes also show in the caller's builder. Null
		// falls back to a new one.
		this.builder = builder == null ? new StringBuilder() : builder;
	}

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void write(char[] chars, int offset, int length) {
		// Null arrays and strings are skipped without error, while the append overloads hand
		// values straight to StringBuilder, where a null CharSequence appends the text "null".
		if (chars != null) {
			builder.append(chars, offset, length);
		}
	}

	@Override
	public void write(String value) {
		if (value != null) {
			builder.append(value);
		}
	}

	public StringBuilder getBuilder() {
		return builder;
	}

	@Override
	public String toString() {
		return builder.toString();
	}

	@Override
	public Writer append(CharSequence value) {
		builder.append(value);
		return this;
	}

	@Override
	public Writer append(CharSequence value, int start, int end) {
		builder.append(value, start, end);
		return this;
	}

	@Override
	public Writer append(char value) {
		builder.append(value);
		return this;
	}
}
