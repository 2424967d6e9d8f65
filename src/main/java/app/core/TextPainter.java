/*
 * Lays out and draws text with $ escape codes in a bitmap font. setText parses the text into
 * packed int tokens and wraps them into lines no wider than width half-width units. For each line
 * it records in lineStarts the first index in glyphs and the width in pixels. paint draws a range
 * of those lines with per-line alignment, palette colour runs and optional icons. Once setScroll
 * has enabled scrolling, paint reveals only scrollOffset glyphs, raised by scrollStep every
 * lineLimit calls; it needs setText to have run first.
 */
package app.core;

import app.util.IntVector;
import app.util.Util;

import engine.BitmapFont;
import engine.GlobalVars;
import engine.Sprite;

public final class TextPainter {
    /**
     * Laid-out tokens in reading order, with escape and break tokens removed.
     */
    private IntVector glyphs;
    private String iconSpriteName;
    private char[] charBuffer;

    private int charWidth;
    private int halfWidth;
    /**
     * Line width limit in half-width units; a character above 255 counts two.
     */
    private int maxWidth;

    /**
     * Two entries per line: the line's first glyph index, then its width in pixels.
     */
    private IntVector lineStarts;

    private String text;

    /**
     * Number of glyphs paint reveals; lineLimit is the number of paint calls between increases,
     * and 0 or less shows everything.
     */
    private int scrollOffset;
    private int lineLimit;
    private int scrollStep;
    private int scrollCounter;

    public TextPainter() {
        charWidth = BitmapFont.getFontSize();
        halfWidth = charWidth / 2;
        glyphs = new IntVector();
        lineStarts = new IntVector();
    }

    public final void setScroll(int lines, int step) {
        lineLimit = lines;
        scrollStep = step;
        scrollOffset = 0;
        // Starting the counter at the limit makes the first paint reveal scrollStep glyphs at
        // once: with 3 and 2, offsets run 2, 2, 2, 4 over four paints.
        scrollCounter = lines;
        GlobalVars.setBoolean("textMovie", lines > 0);
    }

    public final void setText(String newText, String iconSpriteName, int width, int style) {
        // Layout is rebuilt only when the text or icon name differs by reference or the width
        // changes.
        if (text != newText || this.iconSpriteName != iconSpriteName || maxWidth != width) {
            text = newText;
            this.iconSpriteName = iconSpriteName;
            maxWidth = width;
            charBuffer = new char[width + 1];
            glyphs.clear();
            lineStarts.clear();
            int pendingIcon = 0;
            IntVector parsed = new IntVector(text.length());
            int pendingAlign = 0;
            int pendingStyle = style;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == '$') {
                    i++;
                    switch (text.charAt(i)) {
                        case 'A':
                        case 'a':
                            pendingAlign = Util.parseInt(text, i + 1, i + 3);
                            i += 2;
                            break;
                        case 'C':
                        case 'c':
                            pendingStyle = Util.parseInt(text, i + 1, i + 3);
                            i += 2;
                            break;
                        case 'I':
                        case 'i':
                            pendingIcon = Util.parseInt(text, i + 1, i + 3) + 1;
                            parsed.addElement(0x3000 << 16 | pendingAlign << 12 | pendingStyle << 6);
                            i += 2;
                            break;
                        case 'N':
                        case 'n':
                            parsed.addElement(0);
                            break;
                    }
                } else {
                    // token layout: char << 16 | align << 12 | style << 6 | icon
                    parsed.addElement(pendingIcon | (ch << 16 | pendingAlign << 12 | pendingStyle << 6));
                    // An icon attaches only to the first character after its escape.
                    pendingIcon = 0;
                }
            }
            int lineCharCount = 0;
            int lineWidth = 0;
            int lineStart = 0;
            boolean hasNewLine = false;
            for (int i = 0; i < parsed.size(); i++) {
                int token = parsed.get(i);
                int code = token >>> 16 & 0xFFFF;
                int charUnits = code > 255 ? 2 : 1;
                // The break token is removed and i stepped back so the token now at this index is
                // read next; a break on an empty line is dropped unless the line before also ended
                // in a break, so only repeated explicit breaks make blank lines.
                if (code == 0) {
                    int previous = i - 1;
                    parsed.removeAt(i);
                    if (lineWidth == 0 && !hasNewLine) {
                        i = previous;
                    } else {
                        lineStarts.addElement(lineStart);
                        lineStarts.addElement(halfWidth * lineWidth);
                        lineStart = previous + 1;
                        hasNewLine = true;
                        i = previous;
                        lineCharCount = 0;
                        lineWidth = 0;
                    }
                } else {
                    boolean atLineBreak = false;
                    int current;
                    // start index of the line being built, or of the new line after a break
                    int start;
                    // A word character starts a look-ahead over the word characters that follow,
                    // capped at width of them.
                    if (charUnits == 1 && "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+-*/=.%".indexOf(code) >= 0) {
                        int k;
                        for (k = i + 1; k < parsed.size() && k - (i + 1) < width
                                && "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+-*/=.%".indexOf(parsed.get(k) >>> 16 & 0xFFFF) >= 0; k++) {
                        }
                        // wordLength counts the word's characters after this one; when they fit,
                        // all but the last are added here and the last goes through the checks
                        // below. For abc on an empty line of width 10, a and b are added and c
                        // becomes current.
                        int wordLength = k - (i + 1);
                        if (lineWidth + wordLength < width) {
                            for (int l = i; l < i + wordLength; l++) {
                                glyphs.addElement(parsed.get(l));
                                lineWidth++;
                            }
                            token = parsed.get(i + wordLength);
                            code = token >>> 16 & 0xFFFF;
                            current = i + wordLength;
                            start = lineStart;
                            charUnits = 1;
                        } else {
                            // A word that does not fit closes the current line and starts the next
                            // one at the word.
                            lineStarts.addElement(lineStart);
                            lineStarts.addElement(lineWidth * halfWidth);
                            atLineBreak = true;
                            current = i;
                            start = i;
                            hasNewLine = false;
                            lineWidth = 0;
                        }
                    } else {
                        current = i;
                        start = lineStart;
                    }

                    // Any character that would pass the width closes the line and starts a new one
                    // at it.
                    if (lineWidth + charUnits > width) {
                        lineStarts.addElement(start);
                        lineStarts.addElement(lineWidth * halfWidth);
                        hasNewLine = false;
                        atLineBreak = true;
                        lineWidth = 0;
                        start = current;
                    }

                    // One closing punctuation mark at the start of a new line is appended to the
                    // previous line, which grows by its width.
                    if (lineWidth == 0 && lineCharCount > 0 && current > 0 && " ,.!?:;'\"])".indexOf(code) >= 0) {
                        // closing punctuation stays on the previous line
                        int last = lineStarts.size() - 1;
                        lineStarts.set(last, charUnits * halfWidth + lineStarts.get(last));
                        glyphs.addElement(token);
                        lineStart = start + 1;
                        lineCharCount = 0;
                    } else {
                        // An opening bracket or quote before the break moves its line start back
                        // one so it begins the new line, and counts in that line's width.
                        if (lineWidth == 0 && atLineBreak) {
                            int prev = parsed.get(current - 1) >>> 16 & 0xFFFF;
                            if ("([\"'".indexOf(prev) >= 0) {
                                // opening punctuation moves to the new line
                                lineWidth = prev > 255 ? 2 : 1;
                                int last = lineStarts.size() - 1;
                                lineStarts.set(last, lineStarts.get(last) - halfWidth * lineWidth);
                                lineStart = start - 1;
                            } else {
                                lineStart = start;
                            }
                        } else {
                            lineStart = start;
                        }
                        lineWidth = charUnits + lineWidth;
                        lineCharCount++;
                        glyphs.addElement(token);
                    }
                    // i resumes at current, so tokens already added as part of a word are not read
                    // again.
                    i = current;
                }
            }

            // The last line is always recorded, then dropped if its width is 0, as after a
            // trailing break.
            lineStarts.addElement(lineStart);
            lineStarts.addElement(halfWidth * lineWidth);
            int last = lineStarts.size() - 1;
            if (lineStarts.get(last) == 0) {
                lineStarts.removeAt(last);
                lineStarts.removeAt(last - 1);
            }

        }
    }

    public final void paint(javax.microedition.graphics.Graphics g, int startLine, int lines, int lineHeight, int x, int y, int anchor) {
        Sprite iconSprite;
        BitmapFont font = BitmapFont.getInstance();
        if (iconSpriteName != null) {
            iconSprite = Sprite.load(iconSpriteName);
        } else {
            iconSprite = null;
        }
        int totalLines = lineStarts.size() / 2;
        int endLine;
        if (lines < 0) {
            endLine = totalLines;
        } else {
            // A negative line count draws every line from startLine; the end is clamped to the
            // number of lines.
            endLine = lines + startLine;
        }

        endLine = endLine > totalLines ? totalLines : endLine;
        int count = lines < 0 ? totalLines : lines;
        x += Sprite.anchorOffsetX(anchor, maxWidth * halfWidth);
        // The anchored block is maxWidth half-widths wide and count rows tall, with lineHeight as
        // the gap between rows and none after the last: 3 lines of a 12-pixel font with gap 2 take
        // 40 pixels.
        y += Sprite.anchorOffsetY(anchor, count * (charWidth + lineHeight) - lineHeight);
        boolean completed = true;
        int skipped = 0;
        // The reveal moves forward once every lineLimit calls; with scrolling off, every glyph is
        // shown.
        if (lineLimit <= 0) {
            scrollOffset = Integer.MAX_VALUE;
        } else if (++scrollCounter >= lineLimit) {
            scrollOffset += scrollStep;
            scrollCounter = 0;
        }

        int posX = x;
        while (startLine < endLine) {
            int lineStart = lineStarts.get(startLine * 2);
            if (lineStart >= glyphs.size()) {
                break;
            }

            int lineEnd;
            if (startLine < totalLines - 1) {
                lineEnd = lineStarts.get((startLine + 1) * 2);
            } else {
                lineEnd = glyphs.size();
            }

            // skipped totals the glyphs up to the end of this line; past scrollOffset the line is
            // cut to the revealed part and the text counts as not yet complete.
            skipped += lineEnd - lineStart;
            if (skipped > scrollOffset) {
                lineEnd -= skipped - scrollOffset;
                completed = false;
            }

            // Once the cut passes this line's start, no later line is drawn.
            if (lineEnd < lineStart) {
                break;
            }

            int lineWidth = lineStarts.get(startLine * 2 + 1);
            int align = (glyphs.get(lineStart) & 0xF000) >> 12;
            // Alignment comes from the line's first glyph: 0 left, 1 centred, 2 right; other
            // values keep the previous line's position. Centring a 60-pixel line in a 120-pixel
            // block puts it at x + 30.
            switch (align) {
                case 0:
                    posX = x;
                    break;
                case 1:
                    posX = (maxWidth * halfWidth - lineWidth) / 2 + x;
                    break;
                case 2:
                    posX = maxWidth * halfWidth + x - lineWidth;
                    break;
            }

            int currentStyle = (glyphs.get(lineStart) & 0xFC0) >> 6;
            font.setTextColor(GlobalVars.palette[currentStyle]);
            int stringStart = 0;
            boolean stateChanged = false;
            int charOffset = 0;
            int stringLen = 0;
            // Characters of one style collect in charBuffer and are drawn as one string when the
            // style changes or the line ends, at the offset where that run began.
            while (lineStart < lineEnd) {
                int token = glyphs.get(lineStart);
                int nextToken = 0;
                if (lineStart < lineEnd - 1) {
                    nextToken = glyphs.get(lineStart + 1);
                }

                char ch = (char) (token >> 16);
                charBuffer[stringLen++] = ch;
                int nextStyle = (nextToken & 0xFC0) >> 6;
                if (nextStyle != currentStyle || lineStart == lineEnd - 1) {
                    font.drawChars(charBuffer, 0, stringLen, g, posX + stringStart, y, 0);
                    font.setTextColor(GlobalVars.palette[nextStyle]);
                    stateChanged = true;
                    stringLen = 0;
                }

                // The low six bits hold icon index plus one, so 0 means no icon.
                int spriteIndex = token & 63;
                if (spriteIndex > 0 && iconSprite != null) {
                    iconSprite.drawTransformed(g, spriteIndex - 1, posX + charOffset, y, 0);
                }

                charOffset = (ch < 0 || ch > 255) ? charOffset + charWidth : charOffset + halfWidth;
                if (stateChanged) {
                    stringStart = charOffset;
                    stateChanged = false;
                }

                currentStyle = nextStyle;
                lineStart++;
            }

            y += charWidth + lineHeight;
            startLine++;
        }

        // If every drawn line was fully revealed, scrolling ends and the textMovie flag is
        // cleared.
        if (completed) {
            lineLimit = 0;
            GlobalVars.setBoolean("textMovie", false);
        }
    }

    public final boolean isScrolling() {
        return lineLimit > 0;
    }

    public final int getLineCount() {
        return lineStarts.size() / 2;
    }
}
