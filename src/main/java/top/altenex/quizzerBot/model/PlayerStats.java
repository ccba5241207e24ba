package top.altenex.quizzerBot.model;

/**
 * Plain holder for one player's normal-mode stats, including the daily reward counters and the
 * receive_quiz flag.
 */
public class PlayerStats {
    private String uuid;
    private String username;
    private int total_attempts;
    private int correct_daily_rewards;
    private int quick_daily_rewards;
    private int daily_rewards;
    private String last_played_date;
    private boolean receive_quiz;

    // 构造函数、getter和setter
    public PlayerStats(String uuid, String username, int total_attempts, int correct_daily_rewards,int quick_daily_rewards,int daily_rewards,String last_played_date,boolean receive_quiz) {
        this.uuid = uuid;
        this.username = username;
        this.total_attempts = total_attempts;
        this.correct_daily_rewards = correct_daily_rewards;
        this.quick_daily_rewards = quick_daily_rewards;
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

    public int getcorrect_daily_rewards() {
        return correct_daily_rewards;
    }

    public void setcorrect_daily_rewards(int correct_daily_rewards) {
        this.correct_daily_rewards = correct_daily_rewards;
    }
    //quick_daily_rewards getter and setter
    public int getquick_daily_rewards() {
        return quick_daily_rewards;
    }

    public void setquick_daily_rewards(int quick_daily_rewards) {
        this.quick_daily_rewards = quick_daily_rewards;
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

    /**
     * Despite its name, this sets last_played_date and has nothing to do with enabling.
     */
    public void setEnable(String last_played_date) {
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
