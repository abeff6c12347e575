/*
 * SAX handler that builds a fresh BaseBean with an empty Ro at each document start. It copies the
 * trimmed text of any respCode or respMesg element into that Ro and ignores other elements,
 * wherever they are nested.
 */
package com.velteren.common.util.xml;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.Ro;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析接口返回的xml，取出respCode与respMesg
 */
public class BaseHandler extends DefaultHandler {
	private BaseBean bean;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		bean = new BaseBean();
		bean.ro = new Ro();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Clears the buffer at each start tag so an element's text does not include text seen
		// before it.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("respCode".equals(qName)) {
			bean.ro.respCode = text.toString().trim();
		} else if ("respMesg".equals(qName)) {
			bean.ro.respMesg = text.toString().trim();
		}
	}

	public BaseBean getBean() {
		return bean;
	}
}
