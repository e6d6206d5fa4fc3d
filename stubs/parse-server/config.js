// parse-server configuration of the app's local Parse backend (start.sh runs: parse-server config.js).
// appId and clientKey are the ones the app passes to Parse.initialize; PG_PORT comes from start.sh.
const path = require('path');

module.exports = {
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: 'local-master-key',
  databaseURI: `postgres://postgres@127.0.0.1:${process.env.PG_PORT || 54329}/parse`,
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  serverURL: 'http://127.0.0.1:1337/parse',
  publicServerURL: 'http://127.0.0.1:1337/parse',
  appName: 'Epilepsy Diary',
  // The app creates its data classes on first save and looks users up by name for the reset mail.
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  protectedFields: { _User: { '*': [] } },
  protectedFieldsOwnerExempt: false,
  emailAdapter: { module: path.join(__dirname, 'mail-log.js') },
};
