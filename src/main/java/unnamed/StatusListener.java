/*
 * Callback interface for changes to items identified by an int id, covering size, movement,
 * naming, selection, text edits, attributes, loaded items and key-value settings.
 */
package unnamed;

import java.util.Vector;

public interface StatusListener
{
    void onSizeChanged(int id, int size);

    void onMoved(int id, int dir);

    void onNamed(int id, String name);

    void onRemoved(int id);

    void onSelected(int id);

    void onFocused(int id);

    void onClosed(int id);

    void onInsertText(int id, int offset, String text);

    void onReplaceText(int id, int offset, String text);

    void onAttributeChanged(int id, Attribute attribute, String value,
                            int clicks);

    /**
     * The raw Vector leaves the element type unchecked, so implementers must cast each element
     * themselves.
     */
    void onItemsLoaded(int id, Vector files);

    void onPropertySet(int id, String key, String value);

    void onValueSet(int id, String key, int value);
}
