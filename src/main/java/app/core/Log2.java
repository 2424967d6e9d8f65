/*
 * Prints messages to standard output with a running number that starts at 1000, and keeps the
 * latest few for drawing on screen.
 */
package app.core;

import app.util.DoublyLinkedList;

import engine.BitmapFont;

public final class Log2 {
    private static StringBuffer buffer = new StringBuffer();

    private static int lineNumber;
    private static DoublyLinkedList history;
    private static int maxLines;

    static {
        lineNumber = 1000;
        history = new DoublyLinkedList();
        maxLines = 4;
    }

    public static void log(String message) {
        buffer.setLength(0);
        buffer.append(lineNumber).append(':').append(message);
        message = buffer.toString();
        System.out.println(message);
        // Trimming before adding lets history hold up to five messages, one more than maxLines.
        if (history.size() > maxLines) {
            history.removeFirst();
        }
        history.addLast(message);
        lineNumber++;
    }

    public static void paint(javax.microedition.graphics.Graphics graphics, BitmapFont font) {
        // Lines stack from y 0 at x 2, with two pixels between them.
        int lineHeight = BitmapFont.getFontSize() + 2;
        for (int i = 0; i < history.size(); i++) {
            font.drawString((String) history.get(i), graphics, 2, i * lineHeight, 0);
        }
    }
}
