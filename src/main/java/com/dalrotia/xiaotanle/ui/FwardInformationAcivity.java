/*
 * Collects delivery details for a gift and sends them with FwardInformationTask. onCreate reads
 * the gift, flag and lottery id from the intent and prefills the fields from the saved login.
 * onClick disables the button and starts the task. The task's listener either saves the new coin
 * balance and closes, or shows the server message and re-enables the button.
 */
package com.dalrotia.xiaotanle.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.xiaotanle.Gson.GsonPrase;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.FwardInformationTask;
import com.dalrotia.xiaotanle.enty.Gift;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.enty.exError;

/**
 * 领奖/兑换的收货信息填写（extra flag 为 true 时是抽奖领奖，false 时是金币兑换）
 */
public class FwardInformationAcivity extends Activity implements View.OnClickListener, FwardInformationTask.FwardTaskListener {
	private EditText txtRealName, txtMobile, txtQQ, txtAddress;
	private Button btnSubmit;
	private Gift gift;
	private boolean flag;
	private String lotteryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fward_information);
		// The gift extra must be present, since its name is shown at once.
		gift = (Gift) getIntent().getSerializableExtra("gift");
		flag = getIntent().getBooleanExtra("flag", false);
		lotteryId = getIntent().getStringExtra("LotteryId");
		((TextView) findViewById(R.id.labGiftName)).setText(gift.GiftName);
		txtRealName = (EditText) findViewById(R.id.txtRealName);
		txtMobile = (EditText) findViewById(R.id.txtMobile);
		txtQQ = (EditText) findViewById(R.id.txtQQ);
		txtAddress = (EditText) findViewById(R.id.txtAddress);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		UserLogin user = UserLogin.getUserLogin(this);
		txtRealName.setText(user.RealName);
		txtMobile.setText(user.Mobile);
		txtQQ.setText(user.QQ);
		txtAddress.setText(user.Address);
	}

	@Override
	public void onClick(View v) {
		// Disabling the button prevents a second submit while the task runs.
		btnSubmit.setEnabled(false);
		FwardInformationTask task = new FwardInformationTask();
		// The task's Giftflag marks an exchange, the opposite of this screen's flag.
		task.setGiftflag(!flag);
		task.setFwardTaskListener(this);
		// The last argument is the lottery id for a prize and the gift's Money price for an
		// exchange. The other six are the user id, the gift id and the four typed fields.
		task.execute(UserLogin.getUserLogin(this).UserId, String.valueOf(gift.GiftId),
				txtRealName.getText().toString(), txtMobile.getText().toString(),
				txtQQ.getText().toString(), txtAddress.getText().toString(),
				flag ? lotteryId : String.valueOf(gift.Money));
	}

	@Override
	public void FwardResultDate(String s) {
		if (!flag) {
			// An exchange answers the coins the server left.
			UserLogin user = UserLogin.getUserLogin(this);
			// The exchange reply is parsed as a Lottery only to take RemainMoney, which replaces
			// the saved coin count.
			user.Money = String.valueOf(GsonPrase.GsonLottery(s).RemainMoney);
			UserLogin.SaveLogin(user, this);
		}
		Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void FwardResultErro(exError error) {
		btnSubmit.setEnabled(true);
		Toast.makeText(this, error.Message, Toast.LENGTH_LONG).show();
	}
}
