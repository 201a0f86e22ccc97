// Stand-in for the app's backend (stubs/server), in memory only.
// This part: favourites (save, list, delete) and reports of a user or a group.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /api/app/collect/add, /api/app/collect/list, /api/app/collect/del, /api/app/user/report, /stub/reports. */
final class CollectApi {
    private final StubServer server;
    private final State st;

    private CollectApi(StubServer server) { this.server = server; this.st = server.state; }

    static void register(StubServer s) {
        CollectApi a = new CollectApi(s);
        s.route("/api/app/collect/add", a::add);
        s.route("/api/app/collect/list", a::list);
        s.route("/api/app/collect/del", a::delete);
        s.route("/api/app/user/report", a::report);
        s.route("/stub/reports", a::stubReports);
    }

    /** Saves a favourite: type (1 text, 2 voice, 3 image, 4 video) and content (the message as JSON). */
    private Object add(StubServer.Req r) {
        State.User u = server.needUser(r);
        String type = r.param("type");
        String content = r.param("content");
        if (type == null || !type.matches("[1-4]")) throw fail(1, "收藏类型错误");
        if (content == null || content.isEmpty()) throw fail(1, "收藏内容不能为空");
        synchronized (st) {
            State.Collect c = new State.Collect();
            c.id = (int) ++st.nextId;
            c.type = c.itemType = Integer.parseInt(type);
            c.content = content;
            c.owner = u.axCode;
            st.collects.add(c);
            return ok(map("id", c.id));
        }
    }

    /** The account's favourites, newest first. */
    private Object list(StubServer.Req r) {
        State.User u = server.needUser(r);
        synchronized (st) {
            List<State.Collect> out = new ArrayList<>();
            for (State.Collect c : st.collects) {
                if (c.owner.equals(u.axCode)) out.add(0, c);
            }
            return ok(out);
        }
    }

    /** Deletes the listed favourites (ids) of the account; an id it does not own is refused. */
    private Object delete(StubServer.Req r) {
        State.User u = server.needUser(r);
        List<String> ids = r.list("ids");
        if (ids.isEmpty()) throw fail(1, "请选择要删除的收藏");
        synchronized (st) {
            List<State.Collect> gone = new ArrayList<>();
            for (String id : ids) {
                State.Collect found = null;
                for (State.Collect c : st.collects) {
                    if (c.owner.equals(u.axCode) && String.valueOf(c.id).equals(id.replaceAll("\\.0$", ""))) found = c;
                }
                if (found == null) throw fail(1, "收藏不存在");
                gone.add(found);
            }
            st.collects.removeAll(gone);
            return ok(null);
        }
    }

    /** Stores a report: the reason, the target (toAxCode, not oneself, or toRoomId) and the pictures (webUrl). */
    private Object report(StubServer.Req r) {
        State.User u = server.needUser(r);
        if (r.param("toAxCode") == null && r.param("toRoomId") == null) throw fail(1, "举报对象不能为空");
        if (u.axCode.equals(r.param("toAxCode"))) throw fail(1, "不能举报自己");
        Map<String, Object> report = map("from", u.axCode);
        for (String k : new String[]{"reason", "userNickName", "toAxCode", "toUserNickName", "toRoomId", "toRoomName", "webUrl"}) {
            if (r.param(k) != null) report.put(k, r.param(k));
        }
        synchronized (st) {
            st.reports.add(report);
        }
        return ok(null);
    }

    /** The reports received so far (for tests). */
    private Object stubReports(StubServer.Req r) {
        synchronized (st) {
            return map("errorCode", 0, "errorStr", "", "results", new ArrayList<>(st.reports));
        }
    }
}
