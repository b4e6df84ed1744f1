package kr.co.callalin.npaccount.auth.result.internal.model;

/** Which user-test features the service turns on (1 each). */
public class NXPLorralorUsage {
    public int useSurvey;
    public int useRecording;
    public int useForum;

    public NXPLorralorUsage(int useSurvey, int useRecording, int useForum) {
        this.useSurvey = useSurvey;
        this.useRecording = useRecording;
        this.useForum = useForum;
    }
}
