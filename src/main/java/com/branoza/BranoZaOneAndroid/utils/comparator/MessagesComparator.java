/*
 * Orders messages by sentDate, newest first.
 */
package com.branoza.BranoZaOneAndroid.utils.comparator;

import com.branoza.BranoZaOneAndroid.model.Messages;

import java.util.Comparator;

public class MessagesComparator implements Comparator<Messages> {

    @Override
    public int compare(final Messages first, final Messages second) {
        // For sentDate 5 against 9, this returns 1, so the later message sorts first; equal dates
        // give 0.
        return first.sentDate < second.sentDate ? 1 : (first.sentDate > second.sentDate ? -1 : 0);
    }
}
