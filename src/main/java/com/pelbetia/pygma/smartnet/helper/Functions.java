package com.pelbetia.pygma.smartnet.helper;

import com.pelbetia.pygma.smartnet.MyApplication;
import com.pelbetia.pygma.smartnet.R;

public class Functions {

    // The server endpoint that mails a residential voucher's code
    public static final String R_VOUCHER_EMAIL_URL = MyApplication.getInstance().getString(R.string.voucher_email_url);
}
