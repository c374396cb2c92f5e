// Part of the stand-in server (not the real portal): the HTML pages its answers link to, built from
// data.json and the answers sent to this instance (news, report cards, trap reports, classes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.list;
import static stubserver.StubServer.str;

final class Pages {
    private Pages() { }

    /** The page for a name under /pages/, or null when there is none. */
    static String page(StubServer s, String name) {
        Matcher m = Pattern.compile("(news|class)-(\\d+)\\.html|(card|trap)-(\\d+)-(\\d+)\\.html").matcher(name);
        if (!m.matches()) return null;
        if (m.group(1) != null) {
            List<JsonObject> items = list(s.data(), m.group(1).equals("news") ? "news" : "classes");
            int i = Integer.parseInt(m.group(2)) - 1;
            if (i < 0 || i >= items.size()) return null;
            JsonObject o = items.get(i);
            if (m.group(1).equals("news"))
                return html(str(o, "title", ""), "<p>" + str(o, "summary", "") + "</p>" + str(o, "body", ""));
            boolean online = str(o, "name", "").contains("Online");
            return html(str(o, "name", ""), "<p>استاد: " + esc(str(o, "teacher", "")) + "</p><p>زمان: "
                    + esc(str(o, "time", "")) + "</p><p>" + (online ? "کلاس در حال برگزاری است." : "کلاس آفلاین است.") + "</p>");
        }
        String examId = m.group(4), sid = m.group(5);
        JsonObject exam = s.exam(sid, examId), student = s.student(sid);
        if (exam == null || student == null || !StubServer.CARD.equals(s.status(exam, sid))) return null;
        String who = "<p>" + esc(str(student, "name", "") + " " + str(student, "family", "")) + " — کد داوطلبی "
                + esc(str(student, "student_code", "")) + "</p><p>" + esc(str(exam, "title", "")) + " — " + s.date(s.start(exam)) + "</p>";
        String answers = s.sentAnswers(sid, examId);
        if (m.group(3).equals("card"))
            return html("کارنامه", who + (s.hasKeys(exam) ? card(s.score(exam, answers)) : "<p>کلید این آزمون هنوز منتشر نشده است.</p>"));
        return s.hasTrapReport(exam) ? html("کارنامه تله‌های آزمون", who + traps(s.subjects(exam), answers)) : null;
    }

    private static String card(JsonArray rows) {
        StringBuilder t = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr><th>درس</th><th>تعداد</th>"
                + "<th>درست</th><th>غلط</th><th>نزده</th><th>درصد</th></tr>");
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            t.append("<tr><td>").append(esc(str(r, "title", ""))).append("</td>");
            for (String k : new String[]{"count", "correct", "wrong", "white", "percent"})
                t.append("<td>").append(str(r, k, "")).append("</td>");
            t.append("</tr>");
        }
        return t.append("</table>").toString();
    }

    /** The questions answered wrongly: the option chosen (the trap) beside the right one. */
    private static String traps(List<JsonObject> subjects, String answers) {
        StringBuilder t = new StringBuilder("<ol>");
        int pos = 0, found = 0;
        for (JsonObject subject : subjects) {
            String key = str(subject, "key", "");
            JsonArray qs = subject.getAsJsonArray("questions");
            for (int i = 0; i < qs.size(); i++, pos++) {
                int mine = StubServer.digit(answers, pos), right = i < key.length() ? key.charAt(i) - '0' : 0;
                if (mine == 0 || mine == right) continue;
                found++;
                t.append("<li value=\"").append(pos + 1).append("\">").append(esc(qs.get(i).getAsString()))
                        .append("<br>گزینه انتخابی شما: ").append(mine).append(" — پاسخ درست: ").append(right).append("</li>");
            }
        }
        return found == 0 ? "<p>در این آزمون در هیچ تله‌ای نیفتادید.</p>" : t.append("</ol>").toString();
    }

    private static String html(String title, String body) {
        return "<!doctype html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif\"><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
