/*
 * Base of the metadata value types that are identified by their text: equal when of the same class
 * with the same text, and written as that text.
 */
package mil.peldaren.usace.hec.metadata;

import java.io.Serializable;

abstract class TextValue implements Serializable {

    private final String _text;

    TextValue(String text) {
        _text = text;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && _text.equals(((TextValue) obj)._text);
    }

    @Override
    public int hashCode() {
        return _text.hashCode();
    }

    @Override
    public String toString() {
        return _text;
    }
}
