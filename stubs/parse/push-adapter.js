// Stand-in for the phones' messaging service (Firebase/APNs can't be reached from here): a
// parse-server push adapter that records each notification it would deliver, one JSON line per
// installation, in the file it is given, and reports it delivered.
const fs = require('fs');

class RecordingPushAdapter {
  constructor(file) {
    this.file = file;
  }

  getValidPushTypes() {
    return ['android', 'ios'];
  }

  async send(body, installations) {
    return installations.map((installation) => {
      fs.appendFileSync(this.file, JSON.stringify({
        installationId: installation.installationId,
        deviceType: installation.deviceType,
        usrObjId: installation.usrObjId,
        data: body.data,
      }) + '\n');
      return { device: { deviceToken: installation.deviceToken, deviceType: installation.deviceType }, transmitted: true };
    });
  }
}

module.exports = RecordingPushAdapter;
