package com.pelnelix.wishesmsg.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.pelnelix.wishesmsg.model.RequestModel;
import com.pelnelix.wishesmsg.model.ResponseModel;
import com.pelnelix.wishesmsg.model.VGException;
import com.pelnelix.wishesmsg.model.WishMessage;
import com.pelnelix.wishesmsg.repository.BaseRepository;
import com.pelnelix.wishesmsg.repository.WMContract;
import com.pelnelix.wishesmsg.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest {

    static class Repository extends BaseRepository {
        final List<RequestModel> requests = new ArrayList<>();

        @Override
        public void request(RequestModel requestModel) {
            requests.add(requestModel);
        }

        @Override
        public void dispose() {
        }

        @Override
        public void request(RequestModel requestModel, RequestModel requestModel2) {
        }
    }

    static class View implements WMContract.BaseView {
        Object data;

        @Override
        public Activity getAppContext() {
            return null;
        }

        @Override
        public void loadDataSuccess(int action, Object object) {
            data = object;
        }

        @Override
        public void onError(VGException vgException) {
        }
    }

    private final Repository repository = new Repository();
    private final View view = new View();
    private final Presenter presenter = new Presenter(repository, view);

    @SuppressWarnings("unchecked")
    private List<WishMessage> parse(String html) {
        WishMessage post = new WishMessage();
        post.setId(7);
        post.setTitle("Post");
        post.setContent(html);
        ResponseModel response = new ResponseModel();
        response.setAction(3);
        response.setWishMessage(post);
        presenter.loadDataSuccess(response);
        return (List<WishMessage>) view.data;
    }

    @Test
    public void postHtmlBecomesHeadingsMessagesAndImagesInPageOrder() {
        List<WishMessage> rows = parse("<h2>Title</h2><p class=\"m\">One</p><p>Not a message</p>"
                + "<div><h3>Sub</h3><img src=\"a.PNG\" width=\"300\" height=\"150\"></div>"
                + "<img src=\"b.jpg\"><img src=\"c.svg\"><span class=\"m\">Two</span>"
                + "<img src=\"d.gif\" width=\"50%\" height=\"150\">");
        List<String> got = new ArrayList<>();
        for (WishMessage row : rows) {
            got.add(row.getType() + ":" + (row.getType() == 0 ? row.getTitle()
                    : row.getType() == 1 ? row.getContent() : row.getImageDTO().getUrl()));
        }
        assertEquals("[0:Title, 1:One, 0:Sub, 2:a.PNG, 2:b.jpg, 1:Two, 2:d.gif]", got.toString());
        assertEquals("Post", rows.get(1).getTitle());
        assertEquals(7, rows.get(1).getId());
        assertEquals(2f, rows.get(3).getImageDTO().getImageRatio(), 0f);
        assertEquals(Constant.IMAGE_RATIO, rows.get(4).getImageDTO().getImageRatio(), 0f);
        assertEquals(Constant.IMAGE_RATIO, rows.get(6).getImageDTO().getImageRatio(), 0f);
    }

    @Test
    public void resultsAfterTheLastViewIsDisposedAreDropped() throws Exception {
        Field views = Presenter.class.getDeclaredField("listenerMap");
        views.setAccessible(true);
        ((Map<?, ?>) views.get(null)).clear();
        presenter.dispose();
        presenter.onError(new VGException());
        ResponseModel response = new ResponseModel();
        response.setAction(1);
        presenter.loadDataSuccess(response);
        assertNull(view.data);
    }

    @Test
    public void requestServerHandsTheModelToTheRepository() {
        RequestModel model = new RequestModel();
        model.setAction(2);
        presenter.requestServer(model);
        assertEquals(1, repository.requests.size());
        assertSame(model, repository.requests.get(0));
    }
}
