package com.altavan.common.rss;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import com.altavan.common.xml.XmlHandler;
import com.altavan.common.xml.XmlUtils;

/**
 * RSS channel holding its header fields and a list of RssItem objects, filled either from a DOM
 * element or by RssParser.
 */
public class RssChannel implements XmlHandler {
    private String title;
    private String imageUrl;
    private String description;
    private String link;
    private Date pubDate;
    private int ttl;

    private ArrayList items = new ArrayList();

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param pubDate the pubDate to set
     */
    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * parse the XML document for a channel
     * 
     * @param xmlDocument
     */
    @Override
    public void parseElement(Element xmlDocument) {
        // Expects the element above channel, such as the rss root; without a channel child nothing
        // changes.
        Element channel = XmlUtils.getChildElement(xmlDocument, "channel");
        if (channel != null) {
            /* get the channel title */
            Element titleNode = XmlUtils.getChildElement(channel, "title");
            if (titleNode != null) {
                title = XmlUtils.getText(titleNode);
            }
            /* get the channel image */
            Element imageNode = XmlUtils.getChildElement(channel, "image");
            if (imageNode != null) {
                Element urlNode = XmlUtils.findElement(imageNode, "url");
                if (urlNode != null) {
                    imageUrl = XmlUtils.getText(urlNode);
                }
            }

            /* get the channel description */
            Element descriptionNode = XmlUtils.getChildElement(channel, "description");
            if (descriptionNode != null) {
                description = XmlUtils.getText(descriptionNode);
            }

            /* get the date the channel was published */
            Element pubDateNode = XmlUtils.getChildElement(channel, "pubDate");
            if (pubDateNode != null) {
                String pubDateString = XmlUtils.getText(pubDateNode);
                try {
                    // An unparseable date keeps the previous value, null on a fresh channel.
                    pubDate = DateFormats.RSS_DATE_FORMAT.parse(pubDateString);
                } catch (ParseException e) {
                }
            }

            /* get the time-to-live for the channel */
            Element ttlNode = XmlUtils.getChildElement(channel, "ttl");
            // A missing ttl leaves 0; a present but non-numeric ttl gives -1.
            if (ttlNode != null) {
                String ttlString = XmlUtils.getText(ttlNode);
                try {
                    ttl = Integer.parseInt(ttlString);
                } catch (Exception e) {
                    ttl = -1;
                }
            }
            /* get the items and add them to list */
            ArrayList itemElements = XmlUtils.getChildElements(channel, "item");
            // Items are appended, so parsing twice into the same object duplicates them.
            Iterator i = itemElements.iterator();
            while (i.hasNext()) {
                Element itemElement = (Element) i.next();
                RssItem rssItem = new RssItem();
                rssItem.parseElement(itemElement);
                items.add(rssItem);
            }
        }

    }

    @Override
    public void serialize(XmlSerializer serializer) {

    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return whether the channel has no items
     */
    public boolean isEmpty() {
        return (items.size() == 0);
    }

    /**
     * @return the items
     */
    public ArrayList getItems() {
        // Returns the live list; RssParser adds items to it directly.
        return items;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Renders the channel and its items as an HTML page.
     * 
     * @return the HTML text
     */
    public String toHtml() {
        StringBuilder html = new StringBuilder();
        // open the center tag
        html.append("<center>");

        // title and link
        html.append("<table>");
        html.append("<tbody>");
        // Every text value is escaped; a null field prints as the text "null".
        html.append("<tr><td><b><a href=\"").append(escapeHtml(link)).append("\">")
                .append(escapeHtml(title)).append("</a></b></td></tr>");
        html.append("</tbody>");
        html.append("</table>");

        // channel items
        html.append("<table>");
        html.append("<tbody>");
        for (Iterator i = items.iterator(); i.hasNext();) {
            RssItem item = (RssItem) i.next();
            html.append("<tr bgcolor=\"#eeeeee\"><td><b>")//
                    .append(escapeHtml(item.getTitle()))//
                    .append("</b></td></tr>");
            html.append("<tr><td>").append(escapeHtml(item.getDescription()))
                    .append("</td></tr>");
            html.append("<tr><td><a href=\"").append(escapeHtml(item.getLink()))
                    .append("\">").append(escapeHtml(item.getLink())).append("</a></td></tr>");
            if (item.getPubDate() != null) {
                // The date is written with Date.toString and is not escaped.
                html.append("<tr><td><span>").append(item.getPubDate())
                        .append("</span></td></tr>");
            }
            // an empty row to separate items
            html.append("<tr height=\"10\"><td></td></tr>");
        }

        // close the table and center tags
        html.append("</tbody>");
        html.append("</table>");
        html.append("</center>");
        return html.toString();
    }

    /**
     * Escapes for both element text and quoted attributes, e.g. a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;.
     */
    private static String escapeHtml(String value) {
        // String.valueOf turns null into "null" instead of throwing.
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }
}
