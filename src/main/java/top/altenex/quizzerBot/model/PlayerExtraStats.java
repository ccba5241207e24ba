package top.altenex.quizzerBot.model;

/**
 * Plain holder for one player's extra-mode stats: attempts, correct count and last played date.
 */
public class PlayerExtraStats {
    private String uuid;
    private String username;
    private int total_attempts;
    private int correct_daily_rewards;
    private String last_played_date;

    // 构造函数、getter和setter
    public PlayerExtraStats(String uuid, String username, int total_attempts, int correct_daily_rewards,String last_played_date) {
        this.uuid = uuid;
        this.username = username;
        this.total_attempts = total_attempts;
        this.correct_daily_rewards = correct_daily_rewards;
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

    public int getcorrect_daily_rewards() {
        return correct_daily_rewards;
    }

    public void setcorrect_daily_rewards(int correct_daily_rewards) {
        this.correct_daily_rewards = correct_daily_rewards;
    }
    //last_played_date getter and setter
    public String last_played_date() {
        return last_played_date;
    }

    /**
     * Despite its name, this sets last_played_date.
     */
    public void setEnable(String last_played_date) {
        this.last_played_date = last_played_date;
    }
}
