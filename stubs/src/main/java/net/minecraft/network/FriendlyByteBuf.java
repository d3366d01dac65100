/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.FriendlyByteBuf, a wrapped netty ByteBuf (the ByteBuf methods callers use delegate to it) with Minecraft's read/write methods that the mod and the stand-ins call: varints, UTF with a maximum length, ids, JSON text components, enums, collections and optionals. */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Wraps a ByteBuf instead of extending it, unlike Minecraft's FriendlyByteBuf, which is itself a
 * ByteBuf, so this object cannot be passed where a ByteBuf is expected and offers only the ByteBuf
 * methods delegated at the end.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    public static final int MAX_COMPONENT_STRING_LENGTH = 262144;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // ---- varints ----

    /** writeVarInt: 7 bits per byte, low bits first, high bit = more follows. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift++ * 7;
            if (shift > 5) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & -128L) != 0L) {
            writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    /** readVarLong */
    public long m_130258_() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 127) << shift++ * 7;
            if (shift > 10) throw new RuntimeException("VarLong too big");
        } while ((b & 128) == 128);
        return value;
    }

    // ---- strings, ids, text ----

    /** writeUtf(string): at most 32767 characters. */
    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING_LENGTH);
    }

    /** writeUtf(string, maxLength): varint byte length then UTF-8; too long throws EncoderException. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf(): at most 32767 characters. */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength): a longer string throws DecoderException. */
    public String m_130136_(int maxLength) {
        int maxBytes = maxLength * 3;
        int len = m_130242_();
        if (len > maxBytes) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxBytes + ")");
        }
        if (len < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (len > readableBytes()) {
            throw new DecoderException("Not enough bytes in buffer, expected " + len + ", but got " + readableBytes());
        }
        String s = toString(readerIndex(), len, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + len);
        if (s.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation rl) {
        return m_130070_(rl.toString());
    }

    /** readResourceLocation: an invalid id throws ResourceLocationException. */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    /** writeComponent: Minecraft's JSON text, at most 262144 characters. */
    public FriendlyByteBuf m_130083_(Component c) {
        return m_130072_(Component.Serializer.m_130703_(c), MAX_COMPONENT_STRING_LENGTH);
    }

    /** readComponent */
    public Component m_130238_() {
        return Component.Serializer.m_130701_(m_130136_(MAX_COMPONENT_STRING_LENGTH));
    }

    // ---- enums ----

    /** writeEnum: its ordinal as a varint. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum: an unknown ordinal throws. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    // ---- collections and optionals ----

    /** writeOptional: a boolean, then the value when present. */
    public <T> void m_236835_(Optional<T> value, BiConsumer<FriendlyByteBuf, T> writer) {
        if (value.isPresent()) {
            writeBoolean(true);
            writer.accept(this, value.get());
        } else {
            writeBoolean(false);
        }
    }

    /** readOptional */
    public <T> Optional<T> m_236860_(Function<FriendlyByteBuf, T> reader) {
        return readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty();
    }

    // ---- ByteBuf methods, delegated to the wrapped buffer ----

    public int readerIndex() { return source.readerIndex(); }
    /**
     * These delegates return the wrapped ByteBuf, not this object as in Minecraft, so a chained
     * call such as writeByte(1).writeInt(2) continues on the raw buffer and cannot reach the
     * Minecraft-specific methods.
     */
    public io.netty.buffer.ByteBuf readerIndex(int a0) { return source.readerIndex(a0); }
    public int readableBytes() { return source.readableBytes(); }
    public io.netty.buffer.ByteBuf getBytes(int a0, byte[] a1) { return source.getBytes(a0, a1); }
    public io.netty.buffer.ByteBuf setByte(int a0, int a1) { return source.setByte(a0, a1); }
    public boolean readBoolean() { return source.readBoolean(); }
    public byte readByte() { return source.readByte(); }
    public int readInt() { return source.readInt(); }
    public long readLong() { return source.readLong(); }
    public float readFloat() { return source.readFloat(); }
    public double readDouble() { return source.readDouble(); }
    public io.netty.buffer.ByteBuf writeBoolean(boolean a0) { return source.writeBoolean(a0); }
    public io.netty.buffer.ByteBuf writeByte(int a0) { return source.writeByte(a0); }
    public io.netty.buffer.ByteBuf writeInt(int a0) { return source.writeInt(a0); }
    public io.netty.buffer.ByteBuf writeLong(long a0) { return source.writeLong(a0); }
    public io.netty.buffer.ByteBuf writeFloat(float a0) { return source.writeFloat(a0); }
    public io.netty.buffer.ByteBuf writeDouble(double a0) { return source.writeDouble(a0); }
    public io.netty.buffer.ByteBuf writeBytes(byte[] a0) { return source.writeBytes(a0); }
    public java.lang.String toString(int a0, int a1, java.nio.charset.Charset a2) { return source.toString(a0, a1, a2); }
}
