/*
 * Lazily created singleton, built on the first getInstance call through the holder class, that
 * passes ids to a settable TextAdapter. resolve throws LotteryException until setAdapter runs and
 * turns a null lookup into the text "No mapping".
 */
package app.lottery.filter;

public class TextResolver {

    private TextAdapter adapter;

    private static class Holder {
        public static final TextResolver INSTANCE = new TextResolver();
    }

    public static final TextResolver getInstance() {
        return Holder.INSTANCE;
    }

    /*package*/ String resolve(int id) {
        if (adapter == null) {
            throw new LotteryException("TextResolver.setAdapter() not yet executed.");
        }
        String localisedText = adapter.lookup(id);
        if (localisedText == null) {
            return "No mapping";
        } else {
            return localisedText;
        }
    }

    public void setAdapter(TextAdapter textAdapter) {
        this.adapter = textAdapter;
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

}
