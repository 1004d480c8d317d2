package codec;

/** Stand-in (with ByteCodec) for the licensing library's Base64 decoder exception. */
public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
