package org.lanreren.swf;

/**
 * Makes the tag object for a tag code.
 */
public class TagRegistry {
    public SwfTag getTag(int code) {
        switch (code) {
            case 10:
                return new UnnamedFontTag();
            case 48:
            // DefineFont2 and DefineFont3 share one class; getLabel tells them apart.
            case 75:
                return new NamedFontTag();
        }
        // Codes without a class get a plain SwfTag, which reads nothing.
        return new SwfTag();
    }
}
