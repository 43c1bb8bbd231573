/*
 * SAX handler that turns a news XML stream into Feed objects and hands them to the shared
 * SourceNews.dataSet. A feeds element opens a category and its ad id. Each feed element inside it
 * builds one Feed, each related child adds a server id to that Feed, and the feed's end tag stores
 * it. The end of feeds registers the ad id, marks the category as finished and clears the category
 * state, so feed elements outside a feeds element are ignored.
 */
package com.quaretix.sourcenews.parsers;

import android.content.Context;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.data.Provider;
import com.quaretix.sourcenews.data.ProviderCategory;
import com.quaretix.sourcenews.feedlist.Feed;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsParseHandler extends DefaultHandler {

  protected static final int s_timeDiffThreshold = 259200000;
  
  /**
   * Category of the feeds element being read; it is null outside one, which makes startElement
   * skip feed elements.
   */
  private String m_category = null;
  private String m_adId = null;
  
  private Context m_context = null;
  
  public NewsParseHandler(Context context) {
    m_context = context;
  }
  
  private Feed m_currentFeed = null;

  public void startDocument() throws SAXException {
  }

  public void endDocument() throws SAXException {

  }

  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    if (localName.equalsIgnoreCase("feeds")) {
      m_category = atts.getValue("category");
      m_adId = atts.getValue("ad_id");
    } else if (localName.equalsIgnoreCase("feed") && m_category != null) {
      // Long.parseLong throws NumberFormatException when id or date is missing or not numeric,
      // which aborts the parse.
      long serverId = Long.parseLong(atts.getValue("id"));
      String title = atts.getValue("title");
      String link = atts.getValue("link");
      String image = atts.getValue("image");
      String author = atts.getValue("author");
      String provider = atts.getValue("provider");
      String dateString = atts.getValue("date");
      // The date attribute holds seconds, and multiplying by 1000 gives milliseconds, so
      // 1300000000 becomes 1300000000000.
      long time = Long.parseLong(dateString) * 1000;
      Date date = new Date(time);
      String description = atts.getValue("description");
      
      // The type comes from the provider's status for this category; a provider unknown to dataSet
      // leaves it normal.
      int type = ProviderCategory.CATEGORY_NORMAL;
      Provider prov = SourceNews.dataSet.getProvider(provider);
      if(prov != null) {
        type = prov.getCategoryStatus(m_category);
      }
      
      m_currentFeed = new Feed(title, link, author, image, m_category, provider, date, type, 0, serverId, 0, description);
    } else if (localName.equalsIgnoreCase("related") && m_currentFeed != null) {
      long id = Long.parseLong(atts.getValue("id"));
      m_currentFeed.relatedIds.add(id);
    }
  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    if (localName.equalsIgnoreCase("feed") && m_currentFeed !=null) {
      SourceNews.dataSet.addFeed(m_currentFeed.category, m_currentFeed);
      m_currentFeed = null;
    } else if(localName.equalsIgnoreCase("feeds")) {
      if(m_adId == null || m_adId.length() == 0) {
        // replace adId to the default one
        m_adId = m_context.getString(R.string.default_ad_id);
      }
      SourceNews.dataSet.addCategoryAdIs(m_category, m_adId);
      SourceNews.dataSet.doneAddingFeeds(m_category, m_context);
      m_category = null;
      m_adId = null;
    }
  }

  public void characters(char[] ch, int start, int length) {

  }

}
