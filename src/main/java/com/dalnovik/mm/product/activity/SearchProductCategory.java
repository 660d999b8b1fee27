/*
 * Builds each result page's URL from the "desc" extra, URL-encoded as UTF-8 so spaces and Chinese
 * text survive, with the other filters null. A missing extra makes encode throw.
 */
package com.dalnovik.mm.product.activity;

import com.dalnovik.mm.utils.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索结果：按搜索词分页显示商品，界面同商品列表
 */
public class SearchProductCategory extends ProductCategory {

	@Override
	protected String pageUrl(int page, int pagesize) {
		String q = getIntent().getStringExtra("desc");
		try {
			q = URLEncoder.encode(q, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Constant.pagelist(null, null, null, q, page, pagesize);
	}
}
