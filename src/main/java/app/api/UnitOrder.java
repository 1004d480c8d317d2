/*
 * A unit order of five byte fields, written as six bytes with a leading opcode of 5.
 */
package app.api;

public class UnitOrder implements Cloneable {
	public byte targetX;
	public byte targetY;
	public byte kind;

	public byte endX;
	public byte endY;

	/**
	 * All fields are bytes, so the field-by-field copy is fully independent.
	 */
	@Override
	public UnitOrder clone() {
		try {
			return (UnitOrder) super.clone();
		}
		catch (CloneNotSupportedException e) {
			// will not happen
			e.printStackTrace();
			return null;
		}
	}

	public byte getOpcode() {
		return 5;
	}

	/**
	 * With a length byte of 5, reading from index 0 fills the fields from bytes 1 to 5 and returns
	 * 6.
	 */
	public int readFrom(byte[] data, int index) {
		// the first byte holds the length of the record that follows
		byte size = data[index];
		targetX = data[index + 1];
		targetY = data[index + 2];
		kind = data[index + 3];
		endX = data[index + 4];
		endY = data[index + 5];
		return index + 1 + size;
	}

	/**
	 * Writes the opcode and the five fields and returns index + 6. The opcode value 5 equals the
	 * record length that readFrom expects in the same byte.
	 */
	public int writeTo(byte[] data, int index) {
		data[index++] = getOpcode();
		data[index++] = targetX;
		data[index++] = targetY;
		data[index++] = kind;
		data[index++] = endX;
		data[index++] = endY;
		return index;
	}

	@Override
	public String toString() {
		// kind is 1-based: kind 1 names the first ActionType, and kind 0 throws
		// ArrayIndexOutOfBoundsException.
		return ActionType.values()[kind - 1].toString() +
				String.format("(%1$d - %2$d) -> (%3$d - %4$d)",
						targetX,
						targetY,
						endX,
						endY);
	}
}
