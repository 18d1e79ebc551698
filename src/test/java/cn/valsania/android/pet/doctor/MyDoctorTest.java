/*
 * Works through Mine's doctor entries: the consultation list, the application form opened from its
 * menu, and the profile editor for an approved doctor. Where a test needs it, server setup first
 * makes the member a doctor with a paid consultation; other tests apply, or log in as a seeded
 * doctor. The application test reads a picked photo from the cache directory, where it is named by
 * its view id. It deletes the file to make the upload fail, then writes it back so the resubmit
 * goes through.
 */
package cn.valsania.android.pet.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import cn.valsania.android.pet.R;
import cn.valsania.android.pet.chat.ChatBase;
import cn.valsania.android.pet.im.IMActivity;
import cn.valsania.android.pet.model.Doctor;
import cn.valsania.android.pet.ui.DoctorApplyActivity;
import cn.valsania.android.pet.ui.DoctorInfoActivity;
import cn.valsania.android.pet.ui.MyDoctorActivity;

/** Mine's 我的问诊 (my consultations), applying as a doctor from its menu, and Mine's 大咖认证. */
public class MyDoctorTest extends ChatBase {

    private MyDoctorActivity myConsultations(View mine) {
        // settle after opening lets the list request start before callers wait on its rows.
        mine.findViewById(R.id.mine_wz).performClick();
        MyDoctorActivity my = next(MyDoctorActivity.class);
        settle();
        return my;
    }

    @Test
    public void consultationsListedRowOpensChatAndShowsReadAfterwards() throws Exception {
        // Setup through the server: I am a doctor and the trial member paid me a consultation from the balance.
        JSONObject me = member("13900040501"), trial = member("13800000004");
        // approve returns the doctor id that the pay call targets.
        long doctorId = idOf(post("doctor/approve", "memberId=" + me.getLong("id") + "&username=" + enc("周医生")
                + "&phone=13900040501&idcode=1&cyjg=1"));
        // A payment of 1 from the trial member makes the consultation row, which shows 支付咨询费￥1.00.
        post("doctor/pay", "memberId=" + trial.getLong("id") + "&doctorId=" + doctorId + "&money=1&payway=ye");

        View mine = openMine(loginAs("13900040501"));
        MyDoctorActivity my = myConsultations(mine);
        waitFor("consultation", () -> texts(my.findViewById(R.id.fragment_refrash)).contains("体验会员"));
        assertTrue(texts(my.findViewById(R.id.fragment_refrash)).contains("支付咨询费￥1.00"));
        // The unread mark shows until the row's chat has been opened.
        assertTrue(my.findViewById(R.id.msg_readed).isShown());

        tapRow(my.findViewById(R.id.fragment_refrash), "体验会员");
        IMActivity chat = next(IMActivity.class);
        assertEquals("体验会员", ((ChatLayout) chat.findViewById(R.id.chat_layout)).getTitleBar().getMiddleTitle().getText().toString());
        // settle lets the read update finish before the list is opened again.
        settle();

        MyDoctorActivity again = myConsultations(mine);
        waitFor("consultation", () -> texts(again.findViewById(R.id.fragment_refrash)).contains("体验会员"));
        assertFalse(again.findViewById(R.id.msg_readed).isShown());
    }

    @Test
    public void applyWithSmsCodeAndPhotosThenShowsAsMyDoctorProfile() throws Exception {
        View mine = openMine(loginAs("13900040502"));
        MyDoctorActivity my = myConsultations(mine);
        click(my, R.id.titlebar_menu);
        DoctorApplyActivity apply = nextAfterCall(DoctorApplyActivity.class);

        // A blank form is refused by a toast at submit.
        click(apply, R.id.partner_apply_submit);
        assertEquals("请将资料填写完整", toast());
        type(apply, R.id.partner_apply_username, "赵医生");
        type(apply, R.id.partner_apply_idcode, "110101199001011234");
        type(apply, R.id.partner_apply_cyjg, "安心宠物医院");
        type(apply, R.id.partner_apply_goodat, "犬猫外科");
        type(apply, R.id.partner_apply_intro, "十年临床经验");
        type(apply, R.id.partner_apply_fee, "20");
        type(apply, R.id.partner_apply_phone, "13900040503");
        // A code is requested for the typed phone, and the test server's code for that number is
        // typed back.
        click(apply, R.id.partner_apply_getcode);
        waitFor("sms", () -> "验证码已发送请注意查收".equals(toast()));
        type(apply, R.id.partner_apply_smscode, server.getSms("13900040503"));
        pickPicture(apply, R.id.partner_apply_sfz_z);
        pickPicture(apply, R.id.partner_apply_sfz_f);
        pickPicture(apply, R.id.partner_apply_syzz);
        // a photo that fails to upload keeps the screen; submitting again sends it all
        File syzz = new File(app.getCacheDir(), R.id.partner_apply_syzz + ".png");
        // The photo's bytes are kept so the file can be restored after the failed attempt.
        byte[] photo = Files.readAllBytes(syzz.toPath());
        syzz.delete();
        // With the file gone, the upload fails with the network toast and the form stays open with
        // its fields filled.
        click(apply, R.id.partner_apply_submit);
        waitFor("upload failed", () -> "网络连接失败，请检查网络".equals(toast()));
        settle();
        assertFalse(apply.isFinishing());
        Files.write(syzz.toPath(), photo);
        click(apply, R.id.partner_apply_submit);
        // Resubmitting with the file back finishes the activity without retyping anything.
        waitFor("submitted", apply::isFinishing);
        assertEquals("资料已上传，等待管理员审核", toast());

        // The menu now opens the form with my application, photos included.
        click(my, R.id.titlebar_menu);
        // With an application on file, the form opens filled in, and its Doctor extra carries all
        // three photos.
        DoctorApplyActivity edit = nextAfterCall(DoctorApplyActivity.class);
        assertEquals("赵医生", text(edit, R.id.partner_apply_username));
        assertEquals("13900040503", text(edit, R.id.partner_apply_phone));
        assertEquals("安心宠物医院", text(edit, R.id.partner_apply_cyjg));
        Doctor doctor = (Doctor) edit.getIntent().getSerializableExtra("_intent_data_");
        assertNotNull(doctor.getSfz0());
        assertNotNull(doctor.getSfz1());
        assertNotNull(doctor.getSyzz());

        // Mine's 大咖认证 tells the application waits for approval.
        mine.findViewById(R.id.mine_doctor).performClick();
        // Before approval, the 大咖认证 entry shows a waiting toast.
        waitFor("waiting", () -> "你的申请正在审核中，请耐心等待".equals(toast()));
    }

    @Test
    public void approvedDoctorEditsProfileByIdAndNeedsCodeForNewPhone() throws Exception {
        // 李医生 is an approved doctor of the seed.
        View mine = openMine(loginAs("13800000002"));
        // For an approved doctor the same entry opens DoctorInfoActivity, titled 医生资料.
        mine.findViewById(R.id.mine_doctor).performClick();
        DoctorInfoActivity info = nextAfterCall(DoctorInfoActivity.class);
        // The institution field filling in marks the profile as loaded.
        waitFor("profile", () -> "上海宠爱动物医院".equals(text(info, R.id.partner_apply_cyjg)));
        assertEquals("医生资料", text(info, R.id.titlebar_title));
        assertEquals("李医生", text(info, R.id.partner_apply_username));
        assertEquals("13800000002", text(info, R.id.partner_apply_phone));

        // Changing the phone without typing a code is refused at submit.
        type(info, R.id.partner_apply_phone, "13900040504");
        click(info, R.id.partner_apply_submit);
        assertEquals("请输入验证码", toast());
    }
}
