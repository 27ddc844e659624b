/*
 * Reads and writes values on the parcel field, which must be set before any method is called or
 * the call throws NullPointerException. A text unit is written as a one-byte tag, followed by a
 * float when the unit isn't 0, and readTextUnit consumes them in that same order.
 */
package unnamed;

import android.os.Parcel;

public final class ParcelAccessor {
    public Parcel parcel;

    public final long readAlignedLong() {
        int alignment = al.h;
        long raw = parcel.readLong();
        // Low 6 bits hold an id, read back as written
        long low = raw & 0x3FL;
        if (low < 16L) {
            return raw;
        }
        return (raw & ~0x3FL) | low;
    }

    public final long readTextUnit() {
        Parcel parcel = this.parcel;
        byte unitByte = parcel.readByte();
        long unit;
        // Tag 1 maps to 1L<<32 and tag 2 to 2L<<32; any other byte, including 0, gives 0, and then
        // lx1.c is returned without reading a float.
        if (unitByte == 1) unit = 4294967296L;
        else if (unitByte == 2) unit = 8589934592L;
        else unit = 0L;
        if (mx1.a(unit, 0L)) return lx1.c;
        return hj0.u(parcel.readFloat(), unit);
    }

    public final void writeUnitType(byte type) {
        parcel.writeByte(type);
    }

    public final void writeFloatValue(float value) {
        parcel.writeFloat(value);
    }

    /**
     * Writes tag 1 or 2 for unit bits 1L<<32 or 2L<<32 and 0 otherwise, then writes the float only
     * when lx1.b(value) isn't 0.
     */
    public final void writeTextUnit(long value) {
        long unitBits = lx1.b(value);
        boolean isZero = mx1.a(unitBits, 0L);
        int type = 0;
        if (!isZero) {
            if (mx1.a(unitBits, 4294967296L)) type = 1;
            else if (mx1.a(unitBits, 8589934592L)) type = 2;
        }
        writeUnitType((byte) type);
        if (!mx1.a(lx1.b(value), 0L)) {
            writeFloatValue(lx1.c(value));
        }
    }
}
