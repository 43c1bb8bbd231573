/*
 * SAX handler that loads news providers and their categories into SourceNews.dataSet. The root
 * feed_providers element compares its server_version with SourceNews.SERVER_VERSION and reads the
 * ad interval only on a match; on a mismatch, later provider and category elements are ignored.
 * Each provider element registers a provider, and each category element inside it is added to that
 * provider with a type derived from its featured and popular flags. The provider's end tag closes
 * it, so category elements outside a provider are dropped.
 */
package com.quaretix.sourcenews.parsers;

import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.data.Provider;
import com.quaretix.sourcenews.data.ProviderCategory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProviderCategoriesHandler extends DefaultHandler {

    private Provider m_currentProvider;
    /**
     * Starts true, so a root without server_version counts as matching.
     */
    private boolean m_versionMatching = true;

    public void startDocument() throws SAXException {

    }

    public void endDocument() throws SAXException {

    }

    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {

        if (localName.equalsIgnoreCase("feed_providers")) {
            String serverVersion = atts.getValue("server_version");
            if(serverVersion != null) {
                // Integer.parseInt throws NumberFormatException on a non-numeric version or
                // interval, which ends the parse.
                int version = Integer.parseInt(serverVersion);
                m_versionMatching = SourceNews.SERVER_VERSION == version;
                SourceNews.dataSet.setVersionMatching(m_versionMatching);
            }
            if (m_versionMatching) {
                String adInterval = atts.getValue("ad_interval");
                if (adInterval != null) {
                    int advertisementInterval = Integer.parseInt(adInterval);
                    SourceNews.dataSet.setAdvertismentMax(advertisementInterval);
                }
            }
        } else if (localName.equalsIgnoreCase("category")
                && m_currentProvider != null && m_versionMatching) {
            String category = atts.getValue("name");
            boolean featured = false;
            String featuredStr = atts.getValue("featured");
            if (featuredStr != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // value, or a missing attribute, means false.
                featured = Boolean.parseBoolean(featuredStr);
            }
            boolean populare = false;
            String popularStr = atts.getValue("popular");
            if (popularStr != null) {
                populare = Boolean.parseBoolean(popularStr);
            }
            int type = ProviderCategory.CATEGORY_NORMAL;
            // Both flags give featured-popular, popular alone gives popular, featured alone gives
            // featured, and neither stays normal; for example, featured="TRUE" with popular="yes"
            // is featured, since "yes" parses as false.
            if(featured && populare) {
                type = ProviderCategory.CATEGORY_FEATURED_POPULAR;
            } else if(populare && !featured) {
                type = ProviderCategory.CATEGORY_POPULAR;
            } else if(featured && !populare) {
                type = ProviderCategory.CATEGORY_FEATURED;
            }
            
            m_currentProvider.addCategory(new ProviderCategory(category, type));
        } else if (localName.equalsIgnoreCase("provider") && m_versionMatching) {
            String name = atts.getValue("name");
            m_currentProvider = SourceNews.dataSet.addProvider(name);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("provider") && m_versionMatching) {
            m_currentProvider = null;
        }
    }

    public void characters(char[] ch, int start, int length) {

    }

}
