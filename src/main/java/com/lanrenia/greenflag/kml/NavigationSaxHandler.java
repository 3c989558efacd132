package com.lanrenia.greenflag.kml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the Placemark elements of a KML document. A placemark named "Route" becomes the route
 * placemark, and every other placemark is added to the list.
 */
public class NavigationSaxHandler extends DefaultHandler {
    // ===========================================================
    // Fields
    // ===========================================================

    private NavigationDataSet mNavigationDataSet = new NavigationDataSet();
    /**
     * Holds the Route coordinates across several characters() calls, because the parser may
     * deliver one text node in chunks. It is trimmed at end of document.
     */
    private StringBuffer mRouteCoordinatesBuffer;
    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public NavigationDataSet getParsedData() {
        return mNavigationDataSet;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startDocument() throws SAXException {
        // State is reset per document, so one handler can parse several documents.
        this.mNavigationDataSet = new NavigationDataSet();
        mRouteCoordinatesBuffer = new StringBuffer();
    }

    @Override
    public void endDocument() throws SAXException {
        // The buffered coordinates go to the placemark started last, so this relies on the Route
        // placemark being the last one in the document.
        this.mNavigationDataSet.getCurrentPlacemark().setCoordinates(mRouteCoordinatesBuffer.toString().trim());
    }

    private boolean mInPlacemarkTag = false,
            mInNameTag = false,
            mInDescriptionTag = false,
            mInCoordinatesTag = false;

    /**
     * Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        if (localName.equals("Placemark")) {
            this.mInPlacemarkTag = true;
            // A fresh placemark per Placemark element. Following name, description and coordinates
            // text applies to it.
            this.mNavigationDataSet.setCurrentPlacemark(new Placemark());
        } else if (localName.equals("name")) {
            this.mInNameTag = true;
        } else if (localName.equals("description")) {
            this.mInDescriptionTag = true;
        } else if (localName.equals("coordinates")) {
            this.mInCoordinatesTag = true;
        }
    }

    /**
     * Gets be called on closing tags like:
     * </tag>
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equals("Placemark")) {
            this.mInPlacemarkTag = false;
            // The name is checked at the closing tag, once its text has been read.
            if ("Route".equals(this.mNavigationDataSet.getCurrentPlacemark().getName())) {
                this.mNavigationDataSet.setRoutePlacemark(this.mNavigationDataSet.getCurrentPlacemark());
            } else {
                this.mNavigationDataSet.addCurrentPlacemark();
            }
        } else if (localName.equals("name")) {
            this.mInNameTag = false;
        } else if (localName.equals("description")) {
            this.mInDescriptionTag = false;
        } else if (localName.equals("coordinates")) {
            this.mInCoordinatesTag = false;
        }
    }

    /**
     * Gets be called on the following structure:
     * <tag>characters</tag>
     */
    @Override
    public void characters(char ch[], int start, int length) {
        // Name is only taken inside a Placemark. Description applies to the current placemark
        // wherever it occurs. The parser may deliver one text in several calls, so each call
        // appends.
        Placemark placemark = this.mNavigationDataSet.getCurrentPlacemark();
        if (this.mInNameTag) {
            if (this.mInPlacemarkTag) {
                placemark.setName(append(placemark.getName(), ch, start, length));
            }
        } else if (this.mInDescriptionTag) {
            placemark.setDescription(append(placemark.getDescription(), ch, start, length));
        } else if (this.mInCoordinatesTag) {
            // Name must precede coordinates inside the placemark for this check to see "Route".
            // Non-Route text is kept on the placemark, while Route text goes to the buffer.
            if (!"Route".equals(this.mNavigationDataSet.getCurrentPlacemark().getName())) {
                placemark.setCoordinates(append(placemark.getCoordinates(), ch, start, length));
            } else {
                mRouteCoordinatesBuffer.append(ch, start, length);
            }
        }
    }

    private static String append(String text, char ch[], int start, int length) {
        return (text == null ? "" : text) + new String(ch, start, length);
    }
}
