package com.ellerix.cloudcenter.domain.request.itc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the cloud centre's display and voice hint sent to an unplated-car terminal. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HintRequest implements Serializable {
    private Integer scene;
    private String plateNum;
    private Integer type;
    private Integer freeSpace;
    private Integer remainDaysMc;
    private Integer unpayPrice;
    private Long parkTime;
    private String vipTypeName;
    private String qrCodeUrl;

    @Getter
    public enum Scene {
        NO_PLATE_ENTER(3),
        NEED_PAY_EXIT(6);

        private final Integer val;

        Scene(Integer val) {
            this.val = val;
        }
    }
}
