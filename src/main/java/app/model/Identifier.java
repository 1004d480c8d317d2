package app.model;

/**
 * An object's identifier, as app.identity.Identifiable hands it out (getId, lookup). Its only
 * caller uses it as a type and reads no member of it.
 */
public class Identifier {
}
