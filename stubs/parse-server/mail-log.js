// Stand-in for an email service: parse-server hands it the mails (password reset), it only logs them.
module.exports = () => ({
  sendMail: (mail) => console.log(`mail to ${mail.to}: ${mail.subject}\n${mail.text}`),
  sendPasswordResetEmail: ({ link, appName, user }) => console.log(`${appName} password reset for ${user.get('email')}: ${link}`),
  sendVerificationEmail: ({ link, appName, user }) => console.log(`${appName} verify ${user.get('email')}: ${link}`),
});
