/*
 * Turns one knowledge-article JSON object into a serializable record, with nested author,
 * hospital, image and board parts each built from its own sub-object. The static list parser walks
 * the "items" array and builds each article through the JSON constructor. It then overwrites each
 * article's board id and name with the parent id and name read from the wrapper object. Only the
 * three board fields have setters; all other fields are set once, at construction.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摘要： Data类 描述： 封装知识文章相关字段
 **/
public class ArticleData implements Serializable {

	/**
	 * serialVersionUID : long
	 */
	private static final long serialVersionUID = -3538121954934259818L;

	/**
	 * Board fields start as empty strings, so an article built with the no-argument constructor
	 * returns empty text, not null, from these getters.
	 */
	private String boardId = "";
	private String boardName = "";
	private String pageUrl = "";

	private String id = "";
	private String title = "";
	private String description = "";
	private String content = "";
	private String created = "";
	private String keyword = "";
	private String published = "";
	/**
	 * Nested parts stay null only after the no-argument constructor; the JSON constructor always
	 * creates all four, even when a sub-object is absent.
	 */
	private AtcAuthor author = null;
	private Hospital hospital = null;
	private Image image = null;
	private Board board = null;

	public ArticleData() {
	}

	public ArticleData(JSONObject json) {
		boardId = JsonUtils.getStr(json, "boardId");
		boardName = JsonUtils.getStr(json, "boardName");
		pageUrl = JsonUtils.getStr(json, "pageUrl");

		id = JsonUtils.getStr(json, "id");
		title = JsonUtils.getStr(json, "title");
		description = JsonUtils.getStr(json, "description");
		content = JsonUtils.getStr(json, "content");
		created = JsonUtils.getStr(json, "created");
		keyword = JsonUtils.getStr(json, "keyword");
		published = JsonUtils.getStr(json, "published");

		// Each nested part is an inner (non-static) class, so it is created through this instance
		// and holds a reference to the enclosing article.
		author = new AtcAuthor(JsonUtils.getJson(json, "author"));
		hospital = new Hospital(JsonUtils.getJson(json, "hospital"));
		image = new Image(JsonUtils.getJson(json, "image"));
		board = new Board(JsonUtils.getJson(json, "board"));
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getPublished() {
		return published;
	}

	public AtcAuthor getAuthor() {
		return author;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public Image getImage() {
		return image;
	}

	public Board getBoard() {
		return board;
	}

	/**
	 * Returns an empty list, never null, when "items" is missing. Example: a wrapper with parentId
	 * "7" and two items yields two articles whose getBoardId returns "7", whatever boardId each
	 * item carried. Each element must be a JSON object, since it is cast directly.
	 */
	public static List<ArticleData> parseKnowledgeArticleListData(
			JSONObject json) {
		List<ArticleData> libList = new ArrayList<ArticleData>();

		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		String parentId = JsonUtils.getStr(json, "parentId");
		String parentName = JsonUtils.getStr(json, "parentName");
		if (jsonArray == null) {
			return libList;
		}
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			ArticleData data = new ArticleData(jsonObject);
			// The parent values are applied after construction, so they replace the boardId and
			// boardName the constructor read from the item.
			data.setBoardId(parentId);
			data.setBoardName(parentName);

			libList.add(data);
		}

		return libList;
	}

	public class AtcAuthor implements Serializable {

		/**
		 * serialVersionUID : long
		 */
		private static final long serialVersionUID = -6475700364360878038L;

		private String authId = "";
		private String authName = "";

		public AtcAuthor(JSONObject json) {
			authId = JsonUtils.getStr(json, "id");
			authName = JsonUtils.getStr(json, "name");
		}

		public String getAuthId() {
			return authId;
		}

		public String getAuthName() {
			return authName;
		}
	}

	public class Hospital implements Serializable {

		/**
		 * serialVersionUID : long
		 */
		private static final long serialVersionUID = 3091536529671761824L;

		private String name = "";

		public Hospital(JSONObject json) {
			name = JsonUtils.getStr(json, "name");
		}

		public String getName() {
			return name;
		}
	}

	public class Image implements Serializable {

		/**
		 * serialVersionUID : long
		 */
		private static final long serialVersionUID = 4300164188724551965L;

		private String url = "";

		public Image(JSONObject json) {
			// A missing "image" object gives a null url in place of the empty-string default, so
			// callers must allow for null.
			url = null == json ? null : JsonUtils.getStr(json, "url");
		}

		public String getUrl() {
			return url;
		}
	}

	public class Board implements Serializable {

		/**
		 * serialVersionUID : long
		 */
		private static final long serialVersionUID = 4300164188724551965L;

		private String id = "";

		public Board(JSONObject json) {
			// As in Image, an absent "board" object makes the id null, not empty.
			id = null == json ? null : JsonUtils.getStr(json, "id");
		}

		public String getId() {
			return id;
		}
	}
}
