// The app's Parse backend: parse-server on PostgreSQL, set up as the old hosted Parse service was
// (classes made by the app, users readable by others, files on disk, push from a signed-in app).
// Settings come from the environment; the defaults match the app's res/values/settings.xml.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const appId = process.env.APP_ID || 'musicale';
const clientKey = process.env.CLIENT_KEY || 'musicale-client-key';
const masterKey = process.env.MASTER_KEY || 'musicale-master-key';
const stubs = path.join(__dirname, '..', 'stubs', 'parse');
const PushAdapter = require(path.join(stubs, 'push-adapter.js'));

const server = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/musicale',
  appId,
  clientKey,
  masterKey,
  serverURL,
  publicServerURL: serverURL,
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  filesAdapter: new FSFilesAdapter(),
  push: { adapter: new PushAdapter(process.env.PUSH_LOG || 'push-deliveries.jsonl') },
  auth: { facebook: { module: path.join(stubs, 'facebook-auth.js') } },
});

// The hosted service let a signed-in app send pushes ("client push"); parse-server takes them
// with the master key only. A push with the client key and a valid session is sent on with it.
async function clientPush(req, res, next) {
  if (req.get('X-Parse-Master-Key')) {
    return next();
  }
  const session = req.get('X-Parse-Session-Token');
  if (req.get('X-Parse-Application-Id') !== appId || req.get('X-Parse-Client-Key') !== clientKey || !session) {
    return res.status(403).json({ code: 119, error: 'Push needs the client key and a signed-in user.' });
  }
  const me = await fetch(`${serverURL}/users/me`, {
    headers: { 'X-Parse-Application-Id': appId, 'X-Parse-Client-Key': clientKey, 'X-Parse-Session-Token': session },
  });
  if (!me.ok) {
    return res.status(403).json({ code: 209, error: 'Invalid session token' });
  }
  const sent = await fetch(`${serverURL}/push`, {
    method: 'POST',
    headers: { 'Content-Type': 'application/json', 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey },
    body: JSON.stringify(req.body),
  });
  res.status(sent.status).json(await sent.json());
}

server.start().then(() => {
  const app = express();
  app.post('/parse/push', express.json({ type: () => true }), clientPush);
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server on ${serverURL}`));
});
