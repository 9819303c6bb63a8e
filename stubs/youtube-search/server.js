// Stand-in for the YouTube Data API v3 (googleapis.com can't be reached from here). Answers
// GET /youtube/v3/search?part=snippet&type=video&q=...&key=...&maxResults=... in the API's JSON
// shape, searching the videos of catalogue.json for the query's words: a video matches when its
// title or description holds at least one of them, and more matching words rank it higher.
const http = require('http');
const path = require('path');
const fs = require('fs');

const port = Number(process.env.YOUTUBE_PORT || 1338);
const key = process.env.YOUTUBE_KEY || 'musicale-youtube-key';
const catalogue = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalogue.json'), 'utf8'));

const words = (text) => text.toLowerCase().split(/[^\p{L}\p{N}]+/u).filter((w) => w.length > 2);

function search(query, max) {
  const wanted = new Set(words(query));
  return catalogue
    .map((video) => {
      const has = new Set(words(`${video.title} ${video.description}`));
      return { video, score: [...wanted].filter((w) => has.has(w)).length };
    })
    .filter((hit) => hit.score > 0)
    .sort((a, b) => b.score - a.score)
    .slice(0, max)
    .map(({ video }) => ({
      id: { kind: 'youtube#video', videoId: video.id },
      snippet: { title: video.title, description: video.description, thumbnails: { default: { url: video.thumbnail } } },
    }));
}

function reply(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=UTF-8' });
  res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
  const url = new URL(req.url, `http://127.0.0.1:${port}`);
  const q = url.searchParams;
  if (req.method !== 'GET' || url.pathname !== '/youtube/v3/search') {
    return reply(res, 404, { error: { code: 404, message: 'Not Found' } });
  }
  if (q.get('key') !== key) {
    return reply(res, 400, { error: { code: 400, message: 'API key not valid. Please pass a valid API key.' } });
  }
  if (q.get('part') !== 'snippet') {
    return reply(res, 400, { error: { code: 400, message: "Required parameter: part" } });
  }
  const max = Math.min(Number(q.get('maxResults') || 5), 50);
  reply(res, 200, { items: search(q.get('q') || '', max) });
}).listen(port, '127.0.0.1', () => console.log(`YouTube search stand-in on http://127.0.0.1:${port}/youtube/v3/`));
