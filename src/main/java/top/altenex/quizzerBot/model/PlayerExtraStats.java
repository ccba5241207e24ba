/*
 * Mutable holder for one player's extra-mode record: uuid and username as strings, attempt and
 * correct counts, and a last-played date kept as an unparsed string. SelectMenu reads only the two
 * counts. Nothing here enforces that correct answers stay at or below total attempts.
 */
package top.altenex.quizzerBot.model;

public class PlayerExtraStats {
    private String uuid;
    private String username;
    private int total_attempts;
    private int correct_answers;
    private String last_played_date;

    // 构造函数、getter和setter
    public PlayerExtraStats(String uuid, String username, int total_attempts, int correct_answers,String last_played_date) {
        this.uuid = uuid;
        this.username = username;
        this.total_attempts = total_attempts;
        this.correct_answers = correct_answers;
        this.last_played_date = last_played_date;
    }

    public String getuuid() {
        return uuid;
    }

    public void setuuid(String uuid) {
        this.uuid = uuid;
    }

    public String getusername() {
        return username;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public int gettotal_attempts() {
        return total_attempts;
    }

    public void settotal_attempts(int total_attempts) {
        this.total_attempts = total_attempts;
    }

    public int getcorrect_answers() {
        return correct_answers;
    }

    public void setcorrect_answers(int correct_answers) {
        this.correct_answers = correct_answers;
    }
    //last_played_date getter and setter
    public String last_played_date() {
        return last_played_date;
    }

    public void setlast_played_date(String last_played_date) {
        this.last_played_date = last_played_date;
    }
}
