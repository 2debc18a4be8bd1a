/*
 * Drives the app's API tasks end to end against an ApiServer started fresh for each test, and
 * checks what each task exposes once it completes. Every test goes through run, which packs
 * alternating key/value arguments into TaskParams, executes the task, takes its result and then
 * idles the main looper. Idling first means work the task posted there has run before its getters
 * are read. Most tests call login first, because the later tasks act for the account and key that
 * LoginTask stores in Preferences.
 */
package com.dravivex.biztechnews.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import apiserver.ApiServer;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

	private ApiServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		// BASE_URL and READ_URL are static, so pointing them at this server's port redirects every
		// HttpRequestHelper use in the process. API calls take the /1.0/ prefix, while READ_URL is
		// the bare host.
		HttpRequestHelper.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/1.0/";
		HttpRequestHelper.READ_URL = "http://127.0.0.1:" + server.getPort() + "/";
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * kv must alternate String keys and values. An odd count throws ArrayIndexOutOfBoundsException
	 * on kv[i + 1], and a non-String key throws ClassCastException. For example, run(t, "p", "1",
	 * "sid", "0") puts p=1 and sid=0.
	 */
	private TaskResult run(GenericTask task, Object... kv) throws Exception {
		TaskParams p = new TaskParams();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		task.execute(p);
		TaskResult r = task.get();
		// Idling after get() runs the callbacks the task queued on the main thread; if the getters
		// were read before this, they could still be unset.
		shadowOf(Looper.getMainLooper()).idle();
		return r;
	}

	private void login() throws Exception {
		assertEquals(TaskResult.OK, run(new LoginTask(ctx)));
	}

	@Test
	public void guestFirstStartRegistersThenLogsIn() throws Exception {
		login();
		assertNotEquals("none", Preferences.getKey());
		assertFalse(Preferences.getAccountId().isEmpty());
	}

	@Test
	public void unknownKeyIsAnswered401AndReRegisters() throws Exception {
		// A key the server does not know must not fail the login: the task is expected to end OK
		// with a new key that equals the keys on the returned account.
		Preferences.setKey("stale");
		LoginTask t = new LoginTask(ctx);
		assertEquals(TaskResult.OK, run(t));
		assertNotEquals("stale", Preferences.getKey());
		assertEquals(Preferences.getKey(), t.getAccount().getKeys());
	}

	@Test
	public void articleListPagesFromItsSincetime() throws Exception {
		login();
		ArticleTask first = new ArticleTask(ctx);
		// The first page is requested with page 0, search id 0 and an empty sincetime. The second
		// request reuses the search id and sincetime from the first response, so it continues the
		// same listing and starts at article 112.
		run(first, "type", ArticleTask.TYPE_INTEREST_ARTICLE, "p", 0, "sid", 0, "st", "");
		assertEquals(5, first.getArticles().size());
		assertEquals(2, first.getTotalpage());
		ArticleTask next = new ArticleTask(ctx);
		run(next, "type", ArticleTask.TYPE_INTEREST_ARTICLE, "p", 2, "sid", first.getSearchid(), "st", first.getSincetime());
		assertEquals(112L, next.getArticles().get(0).getArticleId());
	}

	@Test
	public void newsListHasTheWeibaoItems() throws Exception {
		login();
		NewsTask t = new NewsTask(ctx);
		assertEquals(TaskResult.OK, run(t, "p", "1", "sid", "0", "st", ""));
		assertEquals(4, t.getPage().getList().size());
	}

	@Test
	public void myCommentsAndRepliesAreListed() throws Exception {
		login();
		MyMessageTask mine = new MyMessageTask(ctx);
		run(mine, "type", "comment", "p", "1", "sid", "0", "st", "");
		MyMessageTask replies = new MyMessageTask(ctx);
		run(replies, "type", "reply", "p", "1", "sid", "0", "st", "");
		assertEquals(1, mine.getMessages().size());
		assertEquals(1, replies.getMessages().size());
	}

	@Test
	public void replyActionOfADynamicAddsToMyTimeline() throws Exception {
		login();
		MyNewMessageTask inbox = new MyNewMessageTask(ctx);
		run(inbox, "p", "1", "sid", "0", "st", "");
		String url = inbox.getDynamics().get(0).getActions().get(0).getUrl();
		// The URL comes from the first action of the first inbox dynamic, so the reply goes to
		// whatever endpoint the server put there.
		assertEquals(TaskResult.OK, run(new DoActionTask(ctx), "url", url, "action_type", "reply", "content", "谢谢"));
		MyDynamicTask mine = new MyDynamicTask(ctx);
		run(mine, "p", "1", "sid", "0", "st", "");
		assertEquals(2, mine.getDynamics().size());
	}

	@Test
	public void sentSystemMessageIsListedFirst() throws Exception {
		login();
		// The content is sent already percent-encoded; the system message list is expected to
		// return it first, as the plain text asserted below.
		String json = new JSONObject().put("conversation_id", 1).put("content", "%E4%BD%A0%E5%A5%BD")
				.put("user_name", "me").put("account_id", Preferences.getAccountId()).toString();
		AddSystemCommentTask send = new AddSystemCommentTask(ctx);
		run(send, "param_json", json);
		assertTrue(send.isAdd());
		SystemMessageTask list = new SystemMessageTask(ctx);
		run(list, "p", "1", "sid", "0", "st", "");
		assertEquals("你好", list.getSystemMessages().get(0).getContent());
	}

	@Test
	public void searchByTypeFindsAuthorHeaderAndNews() throws Exception {
		login();
		SearchTask trinity = new SearchTask(ctx);
		// SearchTask reports through getType which kind of result it received, so one search can
		// return an author header while another returns a news page.
		run(trinity, "search_type", 100, "keyword", "张晓", "p", 1, "sid", 0, "st", "");
		assertEquals("author", trinity.getType());
		assertTrue(trinity.isStatus());
		SearchTask news = new SearchTask(ctx);
		run(news, "search_type", 103, "keyword", "云计算", "p", 1, "sid", 0, "st", "");
		assertEquals(1, news.getNewsPage().getList().size());
	}

	@Test
	public void favouriteAddThenDelete() throws Exception {
		login();
		AddCollectionTask add = new AddCollectionTask(ctx);
		run(add, "collection_type", "article", "artid", 102L);
		assertTrue(add.isAdd());
		ArticleCollectionListTask list = new ArticleCollectionListTask(ctx);
		run(list, "p", 1, "sid", 0, "st", "");
		assertEquals(2, list.getArticles().size());
		DelCollectionTask del = new DelCollectionTask(ctx);
		run(del, "collection_type", "article", "artid", 102L);
		assertTrue(del.isDelete());
		// Deleting the same favourite a second time is expected to report false rather than
		// succeed again.
		DelCollectionTask again = new DelCollectionTask(ctx);
		run(again, "collection_type", "article", "artid", 102L);
		assertFalse(again.isDelete());
	}

	@Test
	public void authorSubscribeThenUnsubscribe() throws Exception {
		login();
		// is_subscibe carries the current state, not the wanted one: false here subscribes author
		// 3, and true later unsubscribes it, as the counts 3 and 2 show. The topic test below uses
		// the opposite sense: true follows.
		run(new SubscibeAuthorTask(ctx), "id", 3, "is_subscibe", false);
		AuthorTask subscribed = new AuthorTask(ctx);
		run(subscribed, "type", 1, "p", 1, "sid", 0, "st", "");
		assertEquals(3, subscribed.getAuthors().size());
		assertEquals("已订阅作者", subscribed.getTitle());
		run(new SubscibeAuthorTask(ctx), "id", 3, "is_subscibe", true);
		AuthorTask after = new AuthorTask(ctx);
		run(after, "type", 1, "p", 1, "sid", 0, "st", "");
		assertEquals(2, after.getAuthors().size());
	}

	@Test
	public void topicFollowThenUnfollow() throws Exception {
		login();
		SubscibeTopicTask follow = new SubscibeTopicTask(ctx);
		run(follow, "id", 3, "is_subscibe", true);
		assertEquals("关注成功", follow.getMsg().getMsg());
		TopicTask followed = new TopicTask(ctx);
		run(followed, "type", 1, "p", 1, "sid", 0);
		assertEquals(3, followed.getTopics().size());
		run(new SubscibeTopicTask(ctx), "id", 3, "is_subscibe", false);
		TopicTask after = new TopicTask(ctx);
		run(after, "type", 1, "p", 1, "sid", 0);
		assertEquals(2, after.getTopics().size());
	}

	@Test
	public void commentPostReplyAndDelete() throws Exception {
		login();
		HttpRequestHelper helper = HttpRequestHelper.getInstance(ctx);
		// The comment is posted directly through HttpRequestHelper so that its new id can be read
		// from the response data for the deletion at the end.
		String res = helper.addComment("article", "101", new JSONObject().put("id", 101).put("content", helper.encode("好文")).toString());
		long mine = new Message(new JSONObject(res)).getData().getLong("id");
		String reply = new JSONObject().put("id", 101).put("commentid", 501).put("content", helper.encode("回复  @读者甲:是")).toString();
		ReplyCommentTask r = new ReplyCommentTask(ctx);
		run(r, "type", "article", "param_json", reply, "comment_id", 101L);
		assertTrue(r.isAdd());
		CommentTask list = new CommentTask(ctx);
		run(list, "type", "article", "artid", "101", "p", "1", "sid", "0", "st", "");
		assertEquals(4, list.getComments().size());
		DelCommentTask other = new DelCommentTask(ctx);
		// Comment 501 is not the one this account posted, so its deletion is expected to be
		// refused, while deleting the account's own comment succeeds.
		run(other, "type", "article", "id", "501");
		assertFalse(other.isDel());
		DelCommentTask del = new DelCommentTask(ctx);
		run(del, "type", "article", "id", String.valueOf(mine));
		assertTrue(del.isDel());
	}
}
