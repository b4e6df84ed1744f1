package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import java.util.ArrayList;
import java.util.List;
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;

/** The mobile and PC games the user has played. */
public class NXPGetJoinServiceListByNpsnResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXPUserServiceInfo> mobileList = new ArrayList<>();
        public List<NXPUserServiceInfo> pcList = new ArrayList<>();
    }
}
