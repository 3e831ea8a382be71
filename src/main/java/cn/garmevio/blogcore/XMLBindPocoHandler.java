/*
 * Collects the text of the poco-id, password and nickname elements from a SAX parse into three
 * fields, which are read afterwards through the getters. startElement records the current element
 * and resets the matching field, characters appends text while inside one of those elements, and
 * endElement clears the current element so text outside them is dropped.
 */
package cn.garmevio.blogcore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 绑定账号返回的xml文档解析
 *
 */

public class XMLBindPocoHandler extends DefaultHandler
{

    /**
     * currentElement is matched against localName, not qName; each of the three values stays null
     * if its element never appears.
     */
    private String currentElement, pocoId, password, nickname;


    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Resetting at each start tag means a repeated element keeps only the text of its last
        // occurrence.
        currentElement = localName;
        if ("poco-id".equals(localName))
        {
            this.pocoId = null;
        }
        else if ("password".equals(localName))
        {
            this.password = null;
        }
        else if ("nickname".equals(localName))
        {
            this.nickname = null;
        }

    }

    /**
     * Null means nothing has been seen yet, so the first piece is stored as it is rather than
     * joined to a null.
     */
    private static String append(String prev, String value)
    {
        return prev == null ? value : prev + value;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        // Cleared at any end tag, so text that follows a nested child's end tag is not added to
        // the parent's value.
        currentElement = null;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // Text may arrive split across several calls, so each piece is appended to the field.
        String value = new String(ch, start, length);
        if ("poco-id".equals(currentElement))
        {
            this.pocoId = append(this.pocoId, value);
        }
        else if ("password".equals(currentElement))
        {
            this.password = append(this.password, value);
        }
        else if ("nickname".equals(currentElement))
        {
            this.nickname = append(this.nickname, value);
        }
    }

    /**
     * @return the poco-id
     */
    public String getPocoID()
    {
        return pocoId;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return this.password;
    }

    /**
     * @return the nickname
     */
    public String getNickname()
    {
        return this.nickname;
    }

}
