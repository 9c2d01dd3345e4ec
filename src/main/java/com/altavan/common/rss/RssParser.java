/*
 * Builds an RssChannel from SAX events. Character data collects in textBuffer and is read,
 * trimmed, when an element ends. A non-null item means the events belong to an entry, and inImage
 * keeps an image block's title and link from overwriting the channel's. getChannel returns null
 * until a channel element has started.
 */
package com.altavan.common.rss;

import java.text.ParseException;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssParser extends DefaultHandler {
    /**
     * @return the channel
     */
    public RssChannel getChannel() {
        return channel;
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node across several calls, so the chunks are appended.
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endDocument() {
        // after parsing

    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals("channel")) {
            inChannel = false;
        } else if (localName.equals("item")) {
            // The finished item joins the channel's list; clearing item sends later text back to
            // the channel.
            channel.getItems().add(item);
            item = null;
        } else if (localName.equals("title")) {
            if (item != null) {
                item.setTitle(textBuffer.toString().trim());
            } else {
                // Titles inside the channel image are dropped.
                if (!inImage) {
                    channel.setTitle(textBuffer.toString().trim());
                }
            }
        } else if (localName.equals("description")) {
            if (item != null) {
                item.setDescription(textBuffer.toString().trim());
            } else {
                channel.setDescription(textBuffer.toString().trim());
            }
        } else if (localName.equals("image")) {
            if (item == null) {
                inImage = false;
            }
        } else if (localName.equals("link")) {
            if (item != null) {
                item.setLink(textBuffer.toString().trim());
            } else {
                if (!inImage) {
                    channel.setLink(textBuffer.toString().trim());
                }
            }
        } else if (localName.equals("pubDate")) {
            // Dates that cannot be parsed are ignored for both item and channel.
            String dateString = textBuffer.toString().trim();
            try {
                Date date = DateFormats.RSS_DATE_FORMAT.parse(dateString);
                if (item != null) {
                    item.setPubDate(date);
                } else {
                    channel.setPubDate(date);
                }
            } catch (ParseException e) {
            }
        }
        // Cleared after every end tag, so each element's text starts fresh; whitespace between
        // tags is removed by the trim above.
        textBuffer.delete(0, textBuffer.length());

    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh buffer for each document; characters relies on it existing.
        textBuffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        // Branches match on localName, so namespace prefixes do not change which branch runs.
        if (localName.equals("channel")) {
            inChannel = true;
            channel = new RssChannel();
        } else if (localName.equals("image")) {
            // An image inside an item does not set inImage.
            if (item == null) {
                inImage = true;
            }

        } else if (localName.equals("item")) {
            item = new RssItem();
        }
    }

    private RssChannel channel;
    private boolean inChannel;
    private RssItem item;

    private boolean inImage;

    private StringBuilder textBuffer;

}
