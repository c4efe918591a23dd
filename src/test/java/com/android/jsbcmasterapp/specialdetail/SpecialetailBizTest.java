/*
 * Tests SpecialetailBiz's topic parsing against the backend's seeded topic 5001, and its getNews
 * list builder fed with inline JSON. topicDetail answers asynchronously through a listener whose
 * code, message and data land in result, which detail() clears first and then waits on. getNews is
 * called directly and returns at once.
 */
package com.android.jsbcmasterapp.specialdetail;

import com.android.jsbcmasterapp.AppTestBase;
import com.android.jsbcmasterapp.model.NewsListBean;
import com.android.jsbcmasterapp.utils.AppSettingConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SpecialetailBizTest extends AppTestBase {

    private Object[] result;

    private TopicDetailBean detail(String id) throws Exception {
        result = null;
        SpecialetailBiz.getInstance().topicDetail(app, id, (code, msg, data) -> result = new Object[]{code, msg, data});
        waitFor(() -> result != null);
        return (TopicDetailBean) result[2];
    }

    private static List<NewsListBean> news(String json, boolean topic) throws Exception {
        return SpecialetailBiz.getInstance().getNews(json, topic);
    }

    @Test
    public void topicKeepsChannelsWithNewsCappedAtFiveAndMore() throws Exception {
        // The backend serves the topic with its childrenChannels moved into channelArticleData as
        // a JSON string, which the parser must read back.
        TopicDetailBean topic = detail("5001");
        assertEquals(0, result[0]);
        assertNull(result[1]);
        assertEquals(5001, topic.globalId);
        assertEquals("城市更新专题", topic.title);
        assertEquals("老旧小区改造进展与政策解读", topic.summary);
        assertEquals("http://localhost/files/topic-share.jpg", topic.shareThumbnail);
        assertEquals("http://localhost/topic/5001", topic.href);
        assertEquals("本地新闻", topic.articleFrom);
        assertEquals("http://localhost/files/topic-cover.jpg", topic.articleCover);

        assertEquals(1, topic.titleList.size());
        assertEquals(1, topic.topicList.size());
        TopicDetailBean channel = topic.titleList.get(0);
        // The same channel object sits in both lists.
        assertSame(channel, topic.topicList.get(0));
        // _id carries the topic's id, while globalId is the channel's own.
        assertEquals("5001", channel._id);
        assertEquals(6001, channel.globalId);
        assertEquals("最新动态", channel.title);
        assertTrue(channel.isTitle && channel.expanded);

        List<NewsListBean> list = channel.topicList;
        // Five news items are followed by a trailing "more" entry; the cap adds it only past five
        // entries, since the next test shows that five entries give none.
        assertEquals(6, list.size());
        assertEquals(7001, list.get(0).globalId);
        assertEquals(7005, list.get(4).globalId);
        assertNotNull(list.get(0).extraJsonBean);
        // Only the fifth item carries hasMoreTopic.
        assertTrue(list.get(4).hasMoreTopic);
        assertFalse(list.get(3).hasMoreTopic);
        NewsListBean more = list.get(5);
        assertEquals(90001, more.showType);
        assertEquals("5001", more._id);
        assertEquals(6001, more.globalId);
        assertEquals("最新动态", more.title);
    }

    @Test
    public void showTypeFollowsThumbnailsAndImagePos() throws Exception {
        String items = "[{\"thumbnailsJson\":[]},{},{\"thumbnailsJson\":[\"a\"]},"
                + "{\"thumbnailsJson\":[\"a\",\"b\"]},{\"showType\":3,\"thumbnailsJson\":[\"a\"]}]";
        // imagePos is a static setting read while the list is built, so each list is built right
        // after it is set.
        AppSettingConfig.imagePos = 1;
        List<NewsListBean> left = news(items, true);
        AppSettingConfig.imagePos = 0;
        List<NewsListBean> right = news(items, false);
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = right.get(i).showType;
        }
        // No thumbnails or an empty array give 0, one thumbnail gives 12 and two give 80, while an
        // explicit showType 3 is kept; with imagePos 1 a single thumbnail gives 11 instead.
        assertEquals("[0, 0, 12, 80, 3]", java.util.Arrays.toString(types));
        assertEquals(11, left.get(2).showType);
        // Five entries reach the topic cap without passing it, so no "more" entry is added.
        assertEquals(5, left.size());
    }

    @Test
    public void topicListsStopAtFiveCountingEmptyEntriesOthersKeepAll() throws Exception {
        // In the topic list, null and "" take two of the five slots, which leaves globalIds 1 to 3
        // before the "more" entry; the non-topic list drops them and keeps all five objects.
        String items = "[null,\"\",{\"globalId\":1},{\"globalId\":2},{\"globalId\":3},{\"globalId\":4},{\"globalId\":5}]";
        List<NewsListBean> topic = news(items, true);
        assertEquals(4, topic.size());
        assertEquals(3, topic.get(2).globalId);
        assertEquals(90001, topic.get(3).showType);
        List<NewsListBean> all = news(items, false);
        assertEquals(5, all.size());
        assertEquals(5, all.get(4).globalId);
        // An empty string yields null rather than an empty list.
        assertNull(news("", true));
    }

    @Test
    public void unknownTopicAndNoServerReachTheListenerAsMinusOne() throws Exception {
        // The backend answers an unknown topic with business code 404 in a 200 reply, yet the
        // listener sees -1, just as it does when nothing answers at all.
        assertNull(detail("9999"));
        assertEquals(-1, result[0]);
        assertNull(result[1]);
        backend.stop();
        assertNull(detail("5001"));
        assertEquals(-1, result[0]);
    }
}
