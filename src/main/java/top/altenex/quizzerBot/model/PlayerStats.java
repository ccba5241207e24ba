/*
 * Mutable holder with one all-args constructor and a getter and setter for each of its eight
 * fields. It applies no validation and no defaults, so every value is whatever the caller
 * supplies. SelectMenu reads only total_attempts and correct_answers. The holder does not relate
 * quick_answers or daily_rewards to the other counters, and it does not check that correct_answers
 * stays at or below total_attempts.
 */
package top.altenex.quizzerBot.model;

/**
 * Plain holder for one player's normal-mode stats, including the daily reward counter and the
 * receive_quiz flag.
 */
public class PlayerStats {
    private String uuid;
    private String username;
    private int total_attempts;
    private int correct_answers;
    private int quick_answers;
    private int daily_rewards;
    /**
     * Kept as a plain string; this class neither parses nor formats the date.
     */
    private String last_played_date;
    private boolean receive_quiz;

    // 构造函数、getter和setter
    public PlayerStats(String uuid, String username, int total_attempts, int correct_answers,int quick_answers,int daily_rewards,String last_played_date,boolean receive_quiz) {
        this.uuid = uuid;
        this.username = username;
        this.total_attempts = total_attempts;
        this.correct_answers = correct_answers;
        this.quick_answers = quick_answers;
        this.daily_rewards = daily_rewards;
        this.last_played_date = last_played_date;
        this.receive_quiz = receive_quiz;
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
    //quick_answers getter and setter
    public int getquick_answers() {
        return quick_answers;
    }

    public void setquick_answers(int quick_answers) {
        this.quick_answers = quick_answers;
    }
    // daily_rewards getter and setter
    public int getdaily_rewards() {
        return daily_rewards;
    }

    public void setdaily_rewards(int daily_rewards) {
        this.daily_rewards = daily_rewards;
    }

    //last_played_date getter and setter
    public String last_played_date() {
        return last_played_date;
    }

    public void setlast_played_date(String last_played_date) {
        this.last_played_date = last_played_date;
    }

    //receive_quiz getter and setter
    public boolean isReceive_quiz() {
        return receive_quiz;
    }

    public void setReceive_quiz(boolean receive_quiz) {
        this.receive_quiz = receive_quiz;
    }
}
