/*
 * Holds one RSS entry's title, description, link and publication date. parseElement fills these
 * from an item element's children through XmlUtils, while RssParser fills them through the setters
 * during SAX parsing.
 */
package com.altavan.common.rss;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import com.altavan.common.xml.XmlHandler;
import com.altavan.common.xml.XmlUtils;

public class RssItem implements XmlHandler {

    private String title;
    private String description;
    private String link;
    private Date pubDate;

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

    @Override
    public void parseElement(Element item) {
        /* get the title value */
        Element titleElement = XmlUtils.getChildElement(item, "title");
        // A missing child element leaves its field as it was, which is null on a fresh item.
        if (titleElement != null) {
            title = XmlUtils.getText(titleElement);
        }

        /* get the description value */
        Element descriptionElement = XmlUtils.getChildElement(item, "description");
        if (descriptionElement != null) {
            description = XmlUtils.getText(descriptionElement);
        }
        /* get the link value */
        Element linkElement = XmlUtils.getChildElement(item, "link");
        if (linkElement != null) {
            link = XmlUtils.getText(linkElement);
        }
        /* get the pubDate value */
        Element dateElement = XmlUtils.getChildElement(item, "pubDate");
        if (dateElement != null) {
            String pubDateText = XmlUtils.getText(dateElement);
            try {
                // Text that does not match the shared RSS pattern is ignored, and pubDate keeps
                // its previous value.
                pubDate = DateFormats.RSS_DATE_FORMAT.parse(pubDateText);
            } catch (ParseException e) {
            }
        }
    }

    @Override
    public void serialize(XmlSerializer serializer) {

    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
